/*
 * Runs the screen where the user draws a bamboo stick and then sees today's fortune. onCreate
 * picks the contact and requests the fortune only when none is held in memory. Tapping the stick
 * plays the draw animation; when it ends, the presenter is created and showReport runs. A non-null
 * presenter marks that the draw has finished, and the request callbacks change the UI only after
 * that. The detail button plays a scale-out reveal and hands the report to the presenter, and each
 * share action builds a ShareInfo for a reused ShareDialog.
 */
package com.quasalio.divination.home.fortune;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.ScaleAnimation;

import com.quasalio.base.BaseActivity;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.contacts.Contacts;
import com.quasalio.divination.contacts.ContactsStore;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.share.ShareDialog;
import com.quasalio.divination.share.ShareInfo;
import com.quasalio.divination.view.TitleBar;
import com.quasalio.divination.view.VisibilityAnimationListener;
import com.quasalio.util.AnimationEndAdapter;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ThreadUtil;
import com.quasalio.util.ToastUtil;

public class FortuneReportActivity extends BaseActivity {
    private TitleBar titleBar;
    private BambooStickLayout bambooStickLayout;
    private FortuneReportAbstractLayout abstractLayout;
    private View noNetworkView;

    private Contacts contacts;
    private FortuneReportView presenter;
    private ShareDialog shareDialog;
    private FortuneData fortune;

    private void requestFortune() {
        FortuneRequest job = new FortuneRequest(contacts);
        job.addListener(new JobListener() {
            @Override
            public void onStart() {}

            @Override
            public void onSuccess(Object result) {
                if (result instanceof FortuneData) {
                    EventReporter.reportEvent("YS_INFO_GET_FINISH");
                    FortuneData data = (FortuneData) result;
                    // The cache is updated even when the reply arrives before the draw has
                    // finished.
                    FortuneCache.saveFortune(data);
                    fortune = data;
                    // A reply after the draw ended, or to a retry, shows the report now.
                    if (presenter != null) {
                        if (noNetworkView != null) {
                            noNetworkView.setVisibility(View.GONE);
                        }
                        // Undoes what showLoadFailure hid, so a successful retry brings the stick
                        // layout back.
                        bambooStickLayout.setVisibility(View.VISIBLE);
                        showReport();
                    }
                }
            }

            @Override
            public void onFailure() {
                // A failure before the draw ends shows nothing, because showLoadFailure returns
                // early; showReport later finds fortune null and shows the failure then.
                FortuneReportActivity.this.showLoadFailure();
            }
        });
        ThreadUtil.executeRequest(job);
    }

    private void showLoadFailure() {
        if (presenter == null) {
            return;
        }
        ToastUtil.showToast("获取运势失败！");

        // The ViewStub is inflated only on the first failure; later failures reuse the same view
        // and its retry handler.
        if (noNetworkView == null) {
            ((ViewStub) findViewById(R.id.viewStub_no_network)).inflate();
            noNetworkView = findViewById(R.id.layout_no_network);
            noNetworkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DeviceInfo.isRapidRepeat()) {
                        return;
                    }
                    requestFortune();
                }
            });
        }

        // The stick layout is reset and hidden so that the retry view takes its place.
        bambooStickLayout.resetViews();
        bambooStickLayout.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);

        EventReporter.reportEvent("YS_INFO_GET_FAILED");
    }

    private void showReport() {
        if (presenter == null) {
            return;
        }
        // Covers both a missing reply and a reply without a today report.
        if (fortune == null || fortune.getTodayReport() == null) {
            showLoadFailure();
            return;
        }

        bambooStickLayout.openCover(1000L);
        abstractLayout.setVisibility(View.VISIBLE);
        abstractLayout.bindFortune(contacts.getName(), fortune.getTodayReport());
        // The listeners are replaced each time showReport runs, for example after a retry.
        abstractLayout.setActionListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                startRevealAnimation();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                // The card is rendered at click time from the current layout.
                ShareInfo shareInfo = abstractLayout.createShareCard();

                if (shareDialog == null) {
                    shareDialog = new ShareDialog(v.getContext());
                }
                shareDialog.setShareInfo(shareInfo);
                shareDialog.show();
            }
        });
    }

    private void startRevealAnimation() {
        // The presenter and fortune are non-null here, because this is reached only from the
        // detail button that showReport sets after checking them.
        presenter.showReport(fortune.getTodayReport());

        // Scales the card to 1.6 times about its center, with the pivot computed by integer
        // division; the listener sets it to GONE when the animation ends.
        ScaleAnimation animation = new ScaleAnimation(1, 1.6f, 1, 1.6f,
                abstractLayout.getWidth() / 2, abstractLayout.getHeight() / 2);
        animation.setAnimationListener(new VisibilityAnimationListener().setView(abstractLayout).setVisibilityAfter(View.GONE));
        animation.setDuration(800);
        abstractLayout.startAnimation(animation);

        // The title-bar share button appears only after the reveal, and from then on it shares the
        // presenter's full report.
        titleBar.setShareVisibility(View.VISIBLE);
        titleBar.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                ShareInfo shareInfo = presenter.createShareParams();
                if (shareDialog == null) {
                    shareDialog = new ShareDialog(v.getContext());
                }
                shareDialog.setShareInfo(shareInfo);
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fortune_report_activity);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setBackClickListener(backClickListener);

        bambooStickLayout = (BambooStickLayout) findViewById(R.id.bamboo_stick_layout);
        abstractLayout = (FortuneReportAbstractLayout) findViewById(R.id.layout_fortune_report_abstract);

        titleBar.setShareVisibility(View.GONE);

        // Falls back from the intent extra to the current contact, and then to an empty Contacts,
        // so later calls never see a null contact.
        contacts = getIntent().getParcelableExtra("user");
        if (contacts == null) {
            contacts = ContactsStore.getCurrentContacts();
            if (contacts == null) {
                contacts = new Contacts();
            }
        }
        // The field keeps the object read here. loadFortune may replace the cache's copy
        // afterwards, but this field is set again only by a request made from this screen.
        fortune = FortuneCache.getFortune();
        if (fortune == null) {
            requestFortune();
        } else {
            FortuneCache.loadFortune();
        }

        bambooStickLayout.setTrigger(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DeviceInfo.isRapidRepeat()) {
                    return;
                }
                bambooStickLayout.startStickAnimation(3000, new AnimationEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The presenter is created only when the stick animation ends, which lets
                        // the request callbacks start updating the UI.
                        presenter = new FortuneReportView(FortuneReportActivity.this, contacts);
                        showReport();
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the exit only when the activity is finishing, not when it merely goes to the
        // background.
        if (isFinishing()) {
            EventReporter.reportEvent("YS_PAGE_EXIT");
        }
    }
}
