package com.lantern.sdk.upgrade.openapi;

/**
 * Stand-in for the upgrade SDK's listener: the check's result and the upgrade dialog's events.
 */
public interface UpgradeStateListener {
    void onCancelClick();

    void onCheckFinish(UpgradeInfo upgradeInfo);

    void onConfirmClick();

    void onForceConfirmClick();

    void onUpgradeDialogDismiss();

    void onUpgradeDialogShow();
}
