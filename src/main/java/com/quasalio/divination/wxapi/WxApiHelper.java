package com.quasalio.divination.wxapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quasalio.divination.App;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.util.ToastUtil;

/**
 * The app's one WeChat API handle: sign-in requests and shares go out through it, and
 * WXEntryActivity hands WeChat's replies to it.
 */
public class WxApiHelper {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static IWXAPI api;

    public static synchronized void init() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(App.instance, APP_ID, true);
            api.registerApp(APP_ID);
        }
    }

    public static IWXAPI getApi() {
        init();
        return api;
    }

    public static boolean isWxAvailable() {
        return getApi().isWXAppInstalled();
    }

    /**
     * type 0 sends to a chat, 1 to the timeline. A share with a URL goes as a web page with the
     * thumbnail as its picture; one without goes as the thumbnail image itself.
     */
    public static void shareTo(ShareInfo info, int type) {
        if (!isWxAvailable()) {
            ToastUtil.showToast("您未安装微信或微信版本过低");
            return;
        }
        Bitmap image = info.getThumbnail();
        WXMediaMessage message = new WXMediaMessage(TextUtils.isEmpty(info.getUrl())
                ? new WXImageObject(image) : new WXWebpageObject(info.getUrl()));
        message.title = info.getTitle();
        message.description = info.getDescription();
        if (image != null && !image.isRecycled()) {
            // WeChat refuses thumbnails over 64 KB
            message.setThumbImage(Bitmap.createScaledBitmap(image, 120, 120 * image.getHeight() / image.getWidth(), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getApi().sendReq(req);
    }
}
