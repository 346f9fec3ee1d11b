package com.lantern.sdk.upgrade.openapi;

/**
 * Stand-in for the upgrade SDK's check result. The stand-in never knows of a newer version.
 */
public class UpgradeInfo {
}
