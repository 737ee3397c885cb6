package com.mivario.ganpredict;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
