package com.quasalio.divination.pay;

import com.quasalio.util.ThreadUtil;

/**
 * Stand-in for the payment service (WeChat Pay / Alipay) that a reward order is paid through.
 * It takes no money and answers every payment as unpaid; only a test's own call to setPaid can
 * make it answer paid.
 */
public class PayService {
    private static boolean paid;

    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public static void setPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    /**
     * Answers on the main thread, as the real service's callback would.
     */
    public static void pay(long orderId, int totalFee, final PayCallback callback) {
        final boolean result = paid;
        ThreadUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(result);
            }
        });
    }
}
