/*
 * Static account helpers: login, plus reading and writing the token, auth code, auth type and user
 * id in a private "user" SharedPreferences file. isLoggedIn depends only on a non-empty stored
 * auth code. loadAvatar takes either an http URL, drawn through ImageLoader, or a local "avatar"
 * URI like those AvatarActivity builds. A local URI selects one cell of a bundled sprite sheet and
 * crops it.
 */
package com.quasalio.divination.mine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lantern.auth.openapi.BuildInfo;
import com.lantern.auth.openapi.WkLogin;
import com.zennora.openapi.common.wkid.WKID;
import com.quasalio.divination.App;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.image.ImageLoader;
import com.quasalio.util.CollectionUtils;
import com.quasalio.util.NumberUtil;
import com.quasalio.util.StringUtil;

public class AccountMgr {
    private static SharedPreferences prefs;
    /**
     * The callback type is only stored and returned here.
     */
    private static CallBackType callBackType;

    public static String getToken() {
        return getPrefs().getString("token", "");
    }

    public static void login(Activity activity, String source) {
        // The debuggable flag is passed to BuildInfo before WkLogin.login starts.
        BuildInfo.setDebuggable(CollectionUtils.isDebuggable());
        WkLogin.login(activity);
        EventReporter.reportLogin(source);
    }

    public static void loadAvatar(SimpleDraweeView imageView, String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        if (StringUtil.isHttpUrl(imageUrl)) {
            ImageLoader.setImageUrl(imageView, imageUrl);
            return;
        }
        // A value that is neither an http URL nor starts with "avatar" is ignored, and the view
        // keeps its current image.
        if (!imageUrl.startsWith("avatar")) {
            return;
        }
        // local avatar: cut one cell out of a 4x3 sprite sheet
        Uri uri = Uri.parse(imageUrl);
        String type = uri.getQueryParameter("type");
        Resources resources = imageView.getContext().getResources();
        Bitmap bitmap = null;
        // A missing type or "SX" in any case picks the avatar_sx sheet, and "XZ" picks the
        // avatar_xingzuo sheet. The lowercase sx and xz written by AvatarActivity match here,
        // while any other type draws nothing.
        if (StringUtil.isEqualIgnoreCase(type, "SX") || TextUtils.isEmpty(type)) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar_sx);
        } else if (StringUtil.isEqualIgnoreCase(type, "XZ")) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.avatar_xingzuo);
        }
        if (bitmap == null) {
            return;
        }

        String col = uri.getQueryParameter("col");
        String row = uri.getQueryParameter("row");
        // col and row are parsed with 0 passed as the fallback.
        int colIndex = NumberUtil.parseInt(col, 0);
        int rowIndex = NumberUtil.parseInt(row, 0);
        if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        // The sheet is split into 4 columns and 3 rows. For example, a 1200x900 sheet gives
        // 300x300 cells.
        int cellWidth = bitmap.getWidth() / 4;
        int cellHeight = bitmap.getHeight() / 3;

        // The centre two thirds of the cell is cropped. In the 1200x900 example, col=1 and row=2
        // give a 200x200 crop starting at x=300+50=350 and y=600+50=650. The vertical offset is
        // also taken from cellWidth/6.
        Bitmap avatarBitmap = Bitmap.createBitmap(bitmap, colIndex * cellWidth + cellWidth / 6,
                rowIndex * cellHeight + cellWidth / 6, cellWidth * 2 / 3, cellHeight * 2 / 3);
        ImageLoader.showBitmap(imageView, avatarBitmap);
    }

    public static void setCallBackType(CallBackType type) {
        callBackType = type;
    }

    public static void saveToken(String token) {
        getPrefs().edit().putString("token", token).apply();
    }

    public static void saveAuthInfo(String authCode, String authType) {
        getPrefs().edit().putString("authCoe", authCode).apply();
        getPrefs().edit().putString("authType", authType).apply();
    }

    public static String getAuthCode() {
        return getPrefs().getString("authCoe", "");
    }

    public static void saveUserId(String userId) {
        getPrefs().edit().putString("userID", userId).apply();
    }

    public static String getAuthType() {
        return getPrefs().getString("authType", "");
    }

    public static String getUserId() {
        return getPrefs().getString("userID", "");
    }

    public static String getWkId() {
        return WKID.getInstance().get(App.instance);
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAuthCode());
    }

    public static CallBackType getCallBackType() {
        return callBackType;
    }

    /**
     * The prefs file is opened on first use, and synchronized so that concurrent first calls open
     * it only once. App.instance must already be set before any accessor runs.
     */
    private synchronized static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = App.instance.getSharedPreferences("user", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public enum CallBackType {
        FORTUNE,
        ACCOUNT,
        BAZI
    }
}
