/*
 * Shows a modal notice asking the user to accept the user service agreement and the privacy policy
 * before logging in. The constructor inflates the layout. It then builds the notice text with
 * spans, so each bracketed policy title is underlined, coloured and clickable and opens its page
 * through DivinationRouter. Agreeing marks the policy as shown through PolicyHelper, opens
 * LoginMethodDialog and dismisses this notice. Disagreeing only dismisses it. Every click handler
 * here drops taps that DeviceInfo.isRapidRepeat reports as repeats.
 */
package com.quasalio.divination.mine;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.cesuan.detail.DivinationRouter;
import com.quasalio.util.DeviceInfo;

public class LoginNoticeDialog extends BaseDialog {
    /**
     * Stored so the anonymous click handlers, which run after the constructor returns, can open
     * the policy pages and build the login dialog.
     */
    private Context context;
    public LoginNoticeDialog(Context context){
        super(context, R.style.commonDialog);
        initView(context);
    }

    private void initView(Context context){
        this.context = context;
        // Resets the pending post-login callback type in AccountMgr to null each time a notice is
        // built.
        AccountMgr.setCallBackType(null);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_login_notice, null);
        setContentView(rootView);
        rootView.findViewById(R.id.tv_login_notice_disagree).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_login_notice_agree).setOnClickListener(clickListener);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("[请注意]您点击同意即表示您已阅读并同意我们的《用户服务协议》和《隐私政策》。" +
                "我们将尽全力保护您的个人信息及合法权益，再次感谢您的信任！");
        final String userPolicy = "《用户服务协议》";
        final String privacyPolicy = "《隐私政策》";
        // Offsets are found by searching the built text, so the spans stay aligned if the sentence
        // is reworded, as long as both titles still appear; indexOf returns -1 for a missing
        // title, and setSpan rejects a negative start.
        int userPolicyIndex = spannableStringBuilder.toString().indexOf(userPolicy);
        int privacyPolicyIndex = spannableStringBuilder.toString().indexOf(privacyPolicy);
        int highlightColor = Color.rgb(0xd8, 0x71, 0x4b);

        // Underline, click and colour spans all cover the same range, from the title's index to
        // index plus title length; INCLUSIVE_INCLUSIVE means text inserted at either edge would
        // take the styling too.
        spannableStringBuilder.setSpan(new UnderlineSpan(), userPolicyIndex, userPolicyIndex + userPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(DeviceInfo.isRapidRepeat()) {
                    return;
                }
                DivinationRouter.openLink(LoginNoticeDialog.this.context, "https://img.app.example/policy/policy.html", "用户服务协议");
            }
        }, userPolicyIndex, userPolicyIndex + userPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), userPolicyIndex, userPolicyIndex + userPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannableStringBuilder.setSpan(new UnderlineSpan(), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(DeviceInfo.isRapidRepeat()) {
                    return;
                }
                DivinationRouter.openLink(LoginNoticeDialog.this.context, "https://img.app.example/policy/privacy.html", "隐私政策");
            }
        }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highlightColor), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView noticeText = (TextView) rootView.findViewById(R.id.tv_login_dialog_notice);
        noticeText.setText(spannableStringBuilder);
        // LinkMovementMethod routes taps on the text to the ClickableSpan onClick methods; without
        // it the titles would look like links but ignore taps.
        noticeText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (DeviceInfo.isRapidRepeat()) {
                return;
            }
            switch (v.getId()){
                case R.id.tv_login_notice_agree:
                    PolicyHelper.markPolicyShown();
                    LoginMethodDialog dialog = new LoginMethodDialog(context);
                    dialog.show();
                    // falls through: the notice is dismissed in both cases
                case R.id.tv_login_notice_disagree:
                    dismiss();
                    break;
            }
        }
    };
}
