package com.lantern.auth.openapi;

/**
 * Stand-in for the WiFi sign-in SDK's build switch (no registry serves the SDK): it only
 * keeps the flag the host passes.
 */
public class BuildInfo {
    private static boolean debuggable;

    public static void setDebuggable(boolean value) {
        debuggable = value;
    }
}
