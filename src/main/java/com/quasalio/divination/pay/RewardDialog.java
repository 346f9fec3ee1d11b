/*
 * Dialog for paying a reward. The caller sets rewardId and rewardCount before show, which writes
 * the amount and clears the state line. Pay disables the button and sends an ORDER_CREATE
 * ServerJob built from those values. An order with a positive id is handed to PayService with the
 * server's order id and fee, and the result text and button follow the pay result. A failed order
 * creation shows a message and enables the button again.
 */
package com.quasalio.divination.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.protobuf.GeneratedMessageLite;
import com.quasalio.divination.R;
import com.quasalio.divination.dialog.BaseDialog;
import com.quasalio.divination.job.JobListener;
import com.quasalio.divination.job.Server;
import com.quasalio.divination.job.ServerJob;
import com.quasalio.divination.pb.Baiyuan;
import com.quasalio.util.ThreadUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 打赏：显示金额，支付时先在服务端创建订单（订单列表里可见，未支付），再交给支付服务。
 */
public class RewardDialog extends BaseDialog {
    private TextView amountView;
    private TextView stateView;
    private TextView payButton;
    /**
     * Sent as the order's goods id; set it before pressing pay.
     */
    private long rewardId;
    /**
     * Used both for the amount text in show and for the order fee, so set it before show.
     */
    private int rewardCount;

    public RewardDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_dialog);
        amountView = (TextView) findViewById(R.id.tv_reward_amount);
        stateView = (TextView) findViewById(R.id.tv_reward_state);
        payButton = (TextView) findViewById(R.id.btn_reward_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
    }

    public void setRewardId(long rewardId) {
        this.rewardId = rewardId;
    }

    public void setRewardCount(int rewardCount) {
        this.rewardCount = rewardCount;
    }

    @Override
    public void show() {
        super.show();
        // Done after super.show() because the views are found in onCreate, which runs during the
        // first show.
        amountView.setText(getContext().getString(R.string.reward_amount, rewardCount));
        stateView.setText("");
        payButton.setEnabled(true);
    }

    private void createOrder() {
        // Disabled while an order is in flight, so one press makes one order.
        payButton.setEnabled(false);
        stateView.setText(R.string.reward_creating);
        ServerJob job = new ServerJob(Server.Service.ORDER_CREATE) {
            @Override
            protected GeneratedMessageLite.Builder buildRequest() {
                // 金额以分计
                return Baiyuan.Order.newBuilder()
                        .setTitle(getContext().getString(R.string.reward_title))
                        .setTotalFee(rewardCount * 100)
                        .setGoodsId(rewardId);
            }

            @Override
            protected Object parseResponse(InputStream stream) throws IOException {
                Baiyuan.Order order = Baiyuan.Order.parseFrom(stream);
                // Only an order with a positive id is returned; otherwise the result is null.
                return order.getOrderId() > 0 ? order : null;
            }
        };
        job.addListener(new JobListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                Baiyuan.Order order = (Baiyuan.Order) result;
                // Pays with the fee the server returned, not the locally computed one.
                PayService.pay(order.getOrderId(), order.getTotalFee(), new PayService.PayCallback() {
                    @Override
                    public void onPayResult(boolean paid) {
                        stateView.setText(paid ? R.string.reward_paid : R.string.reward_unpaid);
                        // After a payment the button stays disabled. After an unpaid result it is
                        // enabled again, and pressing it creates a new order.
                        payButton.setEnabled(!paid);
                    }
                });
            }

            @Override
            public void onFailure() {
                stateView.setText(R.string.reward_order_failed);
                // Lets the user try again; no order id is kept from the failed attempt.
                payButton.setEnabled(true);
            }
        });
        ThreadUtil.executeRequest(job);
    }
}
