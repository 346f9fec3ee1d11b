/*
 * Turns user actions and configured link strings into Activity starts. openLinkForResult is the
 * dispatcher: web URLs open WebActivity, and other URIs are routed by a substring of their
 * lower-cased host. The divination flows go through openLiuYao and openHeLuo, which open
 * ContactsEditActivity with the final Activity class in its "class" extra. Each start uses
 * startActivityForResult only when the request code is positive and the context is an Activity.
 * The login and fortune routes depend on AccountMgr's login state and show the policy prompt when
 * the user is not logged in.
 */
package com.quasalio.divination.cesuan.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.cesuan.detail.fortune.FortuneHeLuoActivity;
import com.quasalio.divination.cesuan.detail.trigram.TrigramActivity;
import com.quasalio.divination.compass.CompassActivity;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsEditActivity;
import com.quasalio.divination.home.fortune.FortuneReportActivity;
import com.quasalio.divination.mine.AccountEditActivity;
import com.quasalio.divination.mine.AccountMgr;
import com.quasalio.divination.mine.PolicyHelper;
import com.quasalio.divination.model.Type;
import com.quasalio.divination.scan.ScanActivity;
import com.quasalio.divination.web.WebActivity;
import com.quasalio.util.NumberUtil;
import com.quasalio.util.StringUtil;

public class DivinationRouter {

    /**
     * Requires a login first. A null contacts sends the user to account editing instead of the
     * report, and a click is reported under reportSrc only when the report opens.
     */
    public static void openFortuneReport(Context context, Contacts contacts, String reportSrc) {
        if (!AccountMgr.isLoggedIn()) {
            PolicyHelper.showPolicy(context);
            return;
        }

        if (contacts == null) {
            Intent intent = new Intent(context, AccountEditActivity.class);
            context.startActivity(intent);

        } else {
            Intent intent = new Intent(context, FortuneReportActivity.class);
            intent.putExtra("user", contacts);
            context.startActivity(intent);
            EventReporter.reportYsClick(reportSrc);

        }

    }

    /**
     * Opens ContactsEditActivity with the target activity passed in the "class" extra; heLuo
     * must not be null. A result is requested only when request is positive and context is an
     * Activity. Otherwise a plain start is used and no result comes back.
     */
    public static void openHeLuo(Context context, Type.HeLuo heLuo, int request) {
        Intent intent = new Intent();
        intent.setClass(context, ContactsEditActivity.class);
        intent.putExtra("class", FortuneHeLuoActivity.class);
        intent.putExtra("title", heLuo.getTitle());
        intent.putExtra("type", heLuo.getType());
        if (context instanceof Activity && request > 0)
            ((Activity) context).startActivityForResult(intent, request);
        else
            context.startActivity(intent);
        // These events fire after either kind of start.
        EventReporter.reportHeLuo("START", heLuo);
        EventReporter.reportEvent("CS_START");
    }

    /**
     * Follows the same flow as openHeLuo but ends in TrigramActivity; type is dereferenced, so it
     * must not be null.
     */
    public static void openLiuYao(Context context, Type.LiuYao type, int request) {
        Intent intent = new Intent(context, ContactsEditActivity.class);
        intent.putExtra("type", type.getType());
        intent.putExtra("title", type.getTitle());
        intent.putExtra("class", TrigramActivity.class);
        if (request > 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, request);
        } else {
            context.startActivity(intent);
        }

        EventReporter.reportLiuYao("START", type);
        EventReporter.reportEvent("CS_START");
    }

    /**
     * Passing -1 makes each start below a plain startActivity, since only positive request codes
     * ask for a result; ScanActivity.start receives the -1 as given.
     */
    public static boolean openLink(Context context, String extra, String title) {
        return openLinkForResult(context, extra, title, -1);
    }

    /**
     * Returns true when the link was handled, including when the fortune route only shows the
     * login prompt. Returns false for a null context, an empty link, a URI without a host, an
     * unknown type parameter or an unmatched host.
     */
    public static boolean openLinkForResult(Context context, String extra, String title, int request) {
        if (context == null || TextUtils.isEmpty(extra))
            return false;
        Intent intent = new Intent();
        if (StringUtil.isHttpUrl(extra)) {
            intent.setClass(context, WebActivity.class);
            intent.putExtra("url", extra);
            intent.putExtra("title", title);
            if (request > 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, request);
            } else {
                context.startActivity(intent);
            }
            return true;
        }

        //非网页链接按host分发到对应页面
        Uri uri = Uri.parse(extra);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host))
            return false;
        // Lower-casing makes matching ignore case, and hosts are tested with contains in the order
        // below with the first match winning, so a host like "opencompass" opens the compass.
        host = host.toLowerCase();
        String param = "";
        if (host.contains("zengyun")) {
            ScanActivity.start(context, request);
            return true;
        } else if (host.contains("compass")) {
            intent.setClass(context, CompassActivity.class);
            // 31 is the fallback passed to NumberUtil.parseInt for the gods query parameter.
            intent.putExtra("gods", NumberUtil.parseInt(uri.getQueryParameter("gods"), 31));
            if (request > 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, request);
            } else {
                context.startActivity(intent);
            }
            return true;

        } else if (host.contains("liuyao")) {
            param = uri.getQueryParameter("type");
            // The -1 fallback goes to Type.LiuYao.fromType, and a null result rejects the link
            // rather than opening a default flow.
            Type.LiuYao type = Type.LiuYao.fromType(NumberUtil.parseInt(param, -1));
            if (type == null)
                return false;
            openLiuYao(context, type, request);
            return true;

        } else if (host.contains("heluo")) {
            param = uri.getQueryParameter("type");
            Type.HeLuo heLuo = Type.HeLuo.fromType(NumberUtil.parseInt(param, -1));
            if (heLuo == null)
                return false;
            openHeLuo(context, heLuo, request);
            return true;

        } else if (host.contains("login")) {
            // This route only shows the policy prompt and starts no Activity.
            PolicyHelper.showPolicy(context);
            return true;
        } else if (host.contains("fortune")) {

            if (AccountMgr.isLoggedIn()) {
                // Uses the current contacts from ContactsStore, unlike openFortuneReport, which
                // takes the contacts as an argument and sends a null one to account editing.
                intent.putExtra("user", ContactsStore.getCurrentContacts());
                intent.setClass(context, FortuneReportActivity.class);
                if (request > 0 && context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, request);
                } else
                    context.startActivity(intent);

            } else {
                PolicyHelper.showPolicy(context);
                // Records FORTUNE as AccountMgr's callback type alongside the prompt.
                AccountMgr.setCallBackType(AccountMgr.CallBackType.FORTUNE);
            }
            return true;
        }
        return false;
    }
}
