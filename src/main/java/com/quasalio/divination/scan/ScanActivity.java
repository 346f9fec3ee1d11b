/*
 * Runs a timed scan screen, then a list of pray items. onCreate hands a PrayJob to
 * ThreadUtil.executeRequest and runs the ball fly-up and the scan animation for 15 s each; when
 * the fly-up ends it reports an event, sends an intent through App.sendLocalBroadcast and chains a
 * 500 ms slide-out of the animation panel into a 500 ms slide-in of the list built from
 * prayItemLoader. onActivityResult marks the matching item done and shows its type and weight in
 * the ball. finish reports an exit or cancel event, and onDestroy resets the ball and stops the
 * scanner.
 */
package com.quasalio.divination.scan;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.App;
import com.quasalio.divination.CommonPrefs;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.home.PrayJob;
import com.quasalio.divination.view.BottomSpaceDecoration;
import com.quasalio.divination.view.MainBallLayout;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.util.AnimationEndAdapter;
import com.quasalio.util.AnimationEndListener;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.NumberUtil;
import com.quasalio.util.ThreadUtil;

public class ScanActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Uses startActivityForResult only with a positive request code and an Activity context, so
     * the caller's onActivityResult gets the outcome; any other call starts the screen without a
     * result.
     */
    public static void start(Context context, int requestCode){

        EventReporter.reportEvent("ZY_CLICK");

        if(requestCode > 0 && context instanceof Activity)
            ((Activity)context).startActivityForResult(new Intent(context, ScanActivity.class), requestCode);
        else
            context.startActivity(new Intent(context, ScanActivity.class));
    }

    private MainBallLayout ballLayout;
    private ImageView prayBgView;
    private View animView;
    private Button cancelButton;
    private ScanAnimController scanAnimator;
    private RecyclerView recyclerView;
    private View listLayout;

    private PrayItemLoader prayItemLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.scan_activity);

        ballLayout = (MainBallLayout) findViewById(R.id.mainBallLayout_scan);

        prayBgView = (ImageView) findViewById(R.id.img_scan_pray_bg);


        animView = findViewById(R.id.layout_scan_anim);
        cancelButton = (Button) findViewById(R.id.btn_scan_cancel);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        // Both texts stay blank until showLuckText fills the description after the list slides in.
        ballLayout.setDescriptionText("");
        ballLayout.setButtonText("");

        cancelButton.setOnClickListener(this);

        scanAnimator = new ScanAnimController(findViewById(R.id.layout_scanning_animation));

        ThreadUtil.executeRequest(new PrayJob());

        // Same 15000 ms as scanAnimator.start below, so the fly-up and the scan animation run side
        // by side for the same time.
        ballLayout.flyUp(15000, new AnimationEndAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                EventReporter.reportEvent("ZY_ANIM_END");

                App.sendLocalBroadcast(new Intent("zeng_yun"));

                slideOutAnim();
            }
        });

        scanAnimator.start(15000);

        // Created last in onCreate, so a null prayItemLoader means onCreate did not reach its end.
        prayItemLoader = new PrayItemLoader();

    }

    /**
     * An empty word clears the text. Otherwise the text is word, a fixed two-character suffix, two
     * spaces, '+' and amount, and both spans cover everything after the suffix. Example: a
     * two-character word with amount 12 gives 9 characters, and indices 4 to 9, "  +12", are drawn
     * 1.5 times larger and bold.
     */
    private void showLuckText(String word, int amount){

        if(TextUtils.isEmpty(word)){

            ballLayout.setDescriptionText("");

            return;
        }

        word += "增运";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(word).append("  +").append(String.valueOf(amount));

        spannableStringBuilder.setSpan(new RelativeSizeSpan(1.5f), word.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD),word.length(), spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        ballLayout.setDescriptionText(spannableStringBuilder);
    }

    private void slideOutAnim(){

        Animation slideOut = AnimationUtils.loadAnimation(this, R.anim.pickerview_slide_out_bottom);

        slideOut.setAnimationListener(new AnimationEndListener() {

            @Override
            public void onAnimationEnd(Animation animation) {

                animView.setVisibility(View.GONE);

                // The list slides in only after the panel is gone, so the two 500 ms animations
                // run one after the other.
                slideInAnim();
            }
        });

        slideOut.setDuration(500);

        animView.startAnimation(slideOut);

    }

    private void slideInAnim(){

        // Must run first because it assigns listLayout, which the next line uses.
        setupList();

        listLayout.setVisibility(View.VISIBLE);

        Animation slideIn = AnimationUtils.loadAnimation(this, R.anim.pickerview_slide_in_bottom);

        slideIn.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

                // Amount is the daily rate times a random factor between 0.8 and 2, cut to an int;
                // e.g. rate 50 and factor 1.3 give 65.
                showLuckText("福运", (int)(CommonPrefs.getDailyRate() * NumberUtil.randomDouble(0.8,2)));

            }
        });

        slideIn.setDuration(500);

        listLayout.startAnimation(slideIn);

    }

    private void setupList() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_scan);

        // Also swaps the background image for the list stage.
        prayBgView.setImageResource(R.drawable.qiyuntai_bg2);

        listLayout = findViewById(R.id.layout_scan_list);

        recyclerView.addItemDecoration(new BottomSpaceDecoration());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recyclerView.setAdapter(new PrayAdapter(prayItemLoader.getItems()));

        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void finish() {
        super.finish();

        // Skipped when onCreate stopped early. Only the cancel button's own tap makes it
        // unclickable, so that path reports ZY_CANCEL and every other finish reports ZY_EXIT.
        if(prayItemLoader != null){ //ADAPTE onCreate Exception
            EventReporter.reportEvent(cancelButton.isClickable() ? "ZY_EXIT" : "ZY_CANCEL");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (prayItemLoader == null)
            return;

        // findItem picks the item for this request code and result data; with no match nothing
        // changes and the list is not refreshed.
        PrayItem item = prayItemLoader.findItem(requestCode, data);

        if (item != null) {

            item.setDone(true);

            // The item's type and weight replace the daily-rate text shown in the ball.
            showLuckText(item.getType(), item.getWeight());

            recyclerView.getAdapter().notifyDataSetChanged();        //刷新
        }

    }

    @Override
    public void onClick(View v) {

        // Taps that DeviceInfo.isRapidRepeat flags as too soon after the last are dropped.
        if(v == null || DeviceInfo.isRapidRepeat())
            return;

        if (v.getId() == R.id.btn_scan_cancel) {
            // Made unclickable before finish, which reads this flag to choose the cancel event.
            v.setClickable(false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tears down the ball and scan animations started in onCreate.
        ballLayout.reset();

        scanAnimator.stop();

    }
}
