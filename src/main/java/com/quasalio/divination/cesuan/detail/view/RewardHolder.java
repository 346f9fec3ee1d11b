/*
 * Holds a reward button that opens a reward dialog. The dialog is created on the first accepted
 * tap and reused afterwards. The id and count from the two setters are read at tap time: they are
 * 0 until set, and later changes apply on the next tap. Rapid repeat taps are ignored, and each
 * accepted tap reports a click event before showing the dialog.
 */
package com.quasalio.divination.cesuan.detail.view;

import android.view.View;
import android.widget.TextView;

import com.quasalio.base.BaseViewHolder;
import com.quasalio.divination.R;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.divination.pay.RewardDialog;
import com.quasalio.util.DeviceInfo;
import com.quasalio.util.ViewUtil;

public class RewardHolder extends BaseViewHolder {
    private TextView rewardButton;
    private RewardDialog rewardDialog;
    private long rewardId;
    private int rewardCount;
    public RewardHolder(View view) {
        super(view);
        rewardButton = (TextView) getView(R.id.btn_reward);
        ViewUtil.setupButton(rewardButton);
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DeviceInfo.isRapidRepeat())
                    return;

                if (rewardDialog == null) {
                    rewardDialog = new RewardDialog(getContext());
                }

                EventReporter.reportEvent("CS_REWARD_BTN_CLICK");

                rewardDialog.setRewardId(rewardId);
                rewardDialog.setRewardCount(rewardCount);
                rewardDialog.show();
            }
        });
    }

    public void setRewardId(long id) {
        this.rewardId = id;
    }

    public void setRewardCount(int count) {
        this.rewardCount = count;
    }
}
