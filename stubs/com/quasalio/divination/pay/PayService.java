package com.quasalio.divination.pay;

import com.quasalio.util.ThreadUtil;

/**
 * Stand-in for the payment service (WeChat Pay / Alipay) that a reward order is paid through.
 * It takes no money and answers every payment as unpaid.
 */
public class PayService {
    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    /**
     * Answers on the main thread, as the real service's callback would.
     */
    public static void pay(long orderId, int totalFee, final PayCallback callback) {
        ThreadUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(false);
            }
        });
    }
}
