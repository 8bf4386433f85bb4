package com.cyvano.apps.solar.batterycharger.prank;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
