/*
 * Checks for an app upgrade off a posted Runnable, then registers a listener on the upgrade
 * dialog. The listener logs every callback and reports analytics events for dialog show, confirm
 * and cancel. MainActivity posts the task once the splash has been dismissed.
 */
package com.quasalio.divination;

import com.lantern.sdk.upgrade.openapi.UpgradeInfo;
import com.lantern.sdk.upgrade.openapi.UpgradeStateListener;
import com.lantern.sdk.upgrade.openapi.WKUpgrade;
import com.quasalio.divination.analytics.EventReporter;
import com.quasalio.util.AppLogger;

public class UpgradeHelper {

    public static class UpgradeCheckTask implements Runnable {
        @Override
        public void run() {
            // Any failure from the check or the registration is swallowed, so the posted task
            // cannot throw out of the UI thread's message loop.
            try {
                WKUpgrade.checkUpgrade(false);
                // Registered after the check call, and each run of the task registers a new
                // listener.
                registerUpgradeListener();
            } catch (Throwable e) {
            }
        }
    }

    private static void registerUpgradeListener() {
        // Only show, confirm and cancel are reported as events. The forced-confirm, dismiss and
        // check-finished callbacks are only logged.
        WKUpgrade.registUpgradeStateListener(new UpgradeStateListener() {
            @Override
            public void onCancelClick() {
                AppLogger.debug("Upgrade", "onCancelClick");
                EventReporter.reportEvent("UPDATE_CANCEL");
            }

            @Override
            public void onCheckFinish(UpgradeInfo upgradeInfo) {
                AppLogger.debug("Upgrade", "onCheckFinish");
            }

            @Override
            public void onConfirmClick() {
                AppLogger.debug("Upgrade", "onConfirmClick");
                EventReporter.reportEvent("UPDATE_CONFIRM");
            }

            @Override
            public void onForceConfirmClick() {
                AppLogger.debug("Upgrade", "onForceConfirmClick");
            }

            @Override
            public void onUpgradeDialogDismiss() {
                AppLogger.debug("Upgrade", "onUpgradeDialogDismiss");
            }

            @Override
            public void onUpgradeDialogShow() {
                AppLogger.debug("Upgrade", "onUpgradeDialogShow");
                EventReporter.reportEvent("UPDATE_SHOW_DIALOG");
            }
        });
    }
}
