/*
 * Shows a scrollable summary card for today's fortune, with the contact's name, short and long
 * texts, images chosen by the luck level, and pie ratios from the scores. It can also draw its
 * main section into a bitmap share card with a QR image. A one-time global layout listener
 * stretches the root, main, bottom and background views to at least the scroll view's own height
 * once the main view has a size. The activity calls bindFortune and setActionListeners.
 * createShareCard needs the view to be laid out, because it sizes the bitmap from mainView's
 * measured width and height.
 */
package com.quasalio.divination.home.fortune;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.divination.R;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.util.DensityUtil;
import com.quasalio.util.StringUtil;

public class FortuneReportAbstractLayout extends NestedScrollView {
    private View rootView;
    private View mainView;
    private View centerView;
    private View bottomView;
    private ImageView scoreImage;
    private ImageView backgroundImage;
    private TextView titleView;
    private TextView shortText;
    private TextView descText;
    private TextView detailButton;
    private TextView shareButton;
    private FortunePieLayout pieLayout;

    public FortuneReportAbstractLayout(Context context) {
        super(context);
        initViews(context);
    }

    public FortuneReportAbstractLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FortuneReportAbstractLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fortune_report_abstract_layout, this);
        // Turns off the over-scroll edge effect.
        setOverScrollMode(OVER_SCROLL_NEVER);

        rootView = findViewById(R.id.layout_fortune_report_abstract_root);
        mainView = findViewById(R.id.layout_fortune_report_abstract_main);
        centerView = findViewById(R.id.layout_fortune_report_abstract_center);
        bottomView = findViewById(R.id.layout_fortune_report_abstract_bottom);
        scoreImage = (ImageView) findViewById(R.id.img_fortune_report_abstract_score);
        backgroundImage = (ImageView) findViewById(R.id.img_fortune_report_abstract_bg);
        titleView = (TextView) findViewById(R.id.tv_fortune_report_abstract_title);
        shortText = (TextView) findViewById(R.id.tv_fortune_report_abstract_short);
        descText = (TextView) findViewById(R.id.tv_fortune_report_abstract_desc);
        pieLayout = (FortunePieLayout) findViewById(R.id.fortune_pie_layout);
        detailButton = (TextView) findViewById(R.id.tv_fortune_report_abstract_detail);
        shareButton = (TextView) findViewById(R.id.tv_fortune_report_abstract_share);

        // Once laid out, stretch the content so it fills at least the visible height
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Until the main view has been measured, the listener stays registered and tries
                // again on the next layout pass.
                if (mainView.getWidth() > 0 && mainView.getHeight() > 0) {
                    // Removed before the resizing below, so the layout passes it causes do not run
                    // this again.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (rootView.getHeight() < getHeight()) {
                        // Both the layout params and an immediate layout() are set, so the new
                        // height shows before the requested pass finishes.
                        rootView.getLayoutParams().height = getHeight();
                        rootView.layout(0, 0, getWidth(), getHeight());
                        rootView.requestLayout();
                    }

                    if (mainView.getHeight() < getHeight()) {
                        mainView.getLayoutParams().height = getHeight();
                        mainView.layout(0, 0, getWidth(), getHeight());
                        mainView.requestLayout();

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                        // The bottom section starts right under the center one and fills the rest
                        // of the height. For example, with a height of 1920 and a center bottom of
                        // 1200, it becomes at least 720 tall, or keeps its current height if that
                        // is larger.
                        params.topMargin = centerView.getBottom();
                        params.height = Math.max(bottomView.getHeight(), getHeight() - centerView.getBottom());
                        bottomView.requestLayout();
                    }

                    if (backgroundImage.getHeight() < getHeight()) {
                        backgroundImage.getLayoutParams().height = getHeight();
                        backgroundImage.layout(0, 0, getWidth(), getHeight());
                        backgroundImage.requestLayout();
                    }
                }
            }
        });
    }

    private void setName(String name) {
        // The title is the name followed by a fixed suffix; the span covers only the name, from 0
        // to name.length(), so only the name turns white.
        SpannableStringBuilder builder = new SpannableStringBuilder(name + " 的今日签");
        builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleView.setText(builder);
    }

    public ShareInfo createShareCard() {
        // Caps the card at a 720:1200 aspect ratio. At a width of 1080 the cap is 1800, so a
        // taller main view is cut off at the bottom, and a shorter one keeps its own height.
        int height = Math.min(mainView.getHeight(), mainView.getWidth() * 1200 / 720);
        // Bitmap.createBitmap throws on a zero width or height, so this must run after layout;
        // RGB_565 stores no alpha channel.
        Bitmap bitmap = Bitmap.createBitmap(mainView.getWidth(), height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        mainView.draw(canvas);

        Bitmap qrcode = BitmapFactory.decodeResource(getResources(), R.drawable.fortune_share_qr);
        if (qrcode != null) {
            // QR placement scales from a 1080 px wide design. At 1080 px the QR is 540 by 135 and
            // starts at left 270. Its top is 1620, or higher where needed so that it ends 15 dp
            // above mainView's bottom; it ends by 1755, inside the 1800 cap.
            float qrHeight = mainView.getWidth() * 135 / 1080f;
            float qrWidth = mainView.getWidth() * 540 / 1080f;

            RectF destRect = new RectF();
            destRect.left = (mainView.getWidth() - qrWidth) / 2;
            destRect.right = destRect.left + qrWidth;
            // Example: a main view of 1080 by 1700 with 15 dp equal to 45 px gives 1700 - 45 - 135
            // = 1520. That is below calcTop's 1620, so the QR starts at 1520.
            int top = (int) (mainView.getHeight() - DensityUtil.dp2px(15.0F) - qrHeight);
            // Integer math, so fractions of a pixel are dropped before the comparison below.
            int calcTop = mainView.getWidth() * 1620 / 1080;
            destRect.top = calcTop < top ? calcTop : top;
            destRect.bottom = destRect.top + qrHeight;

            canvas.drawBitmap(qrcode, null, destRect, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setThumbnail(bitmap);
        shareInfo.setReady(false);
        // The share title is the spanned title text as plain text, that is, the name plus the
        // fixed suffix.
        shareInfo.setTitle(titleView.getText().toString());
        shareInfo.setDescription(getResources().getString(R.string.share_text));
        return shareInfo;
    }

    public void setActionListeners(OnClickListener detailListener, OnClickListener shareListener) {
        detailButton.setOnClickListener(detailListener);
        shareButton.setOnClickListener(shareListener);
    }

    public void bindFortune(String name, FortunePeriod todayReport) {
        setName(StringUtil.toStringSafe(name));
        shortText.setText(todayReport.getShortComment());
        descText.setText(todayReport.getDescription());

        // Four luck-level strings each pick their own background and score image; any other value,
        // null included, falls to the last branch.
        if (StringUtil.isEqual(todayReport.getLuckLevel(), "大吉")) {
            backgroundImage.setImageResource(R.drawable.image_daji_bg);
            scoreImage.setImageResource(R.drawable.score_daji);
        } else if (StringUtil.isEqual(todayReport.getLuckLevel(), "大凶")) {
            backgroundImage.setImageResource(R.drawable.image_daxiong_bg);
            scoreImage.setImageResource(R.drawable.score_qianjia);
        } else if (StringUtil.isEqual(todayReport.getLuckLevel(), "平")) {
            backgroundImage.setImageResource(R.drawable.image_ping_bg);
            scoreImage.setImageResource(R.drawable.score_pingdan);
        } else if (StringUtil.isEqual(todayReport.getLuckLevel(), "凶")) {
            backgroundImage.setImageResource(R.drawable.image_xiaoxiong_bg);
            scoreImage.setImageResource(R.drawable.score_yiban);
        } else {
            backgroundImage.setImageResource(R.drawable.image_ji_bg);
            scoreImage.setImageResource(R.drawable.score_xiaoji);
        }

        // Passes the ratios in the order summary, career, wealth, love; the health score is not
        // shown.
        pieLayout.setRatios(todayReport.getScoreSummary(),
                todayReport.getScoreCareer(), todayReport.getScoreWealth(), todayReport.getScoreLove());
    }
}
