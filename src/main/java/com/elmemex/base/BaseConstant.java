/*
 * The static fields stay null until BaseApplication.onCreate runs; only channel starts out
 * non-null. Anything reading them earlier gets null.
 */
package com.elmemex.base;

import android.app.Application;
import android.os.Handler;

/**
 * What the whole app shares; filled by BaseApplication.onCreate.
 */
public class BaseConstant {
    public static Application application;
    public static Handler mainHandler;
    public static String channel = "";
    /** Base URL of the config server (settings link items and per-page ad configuration). */
    public static String configBaseUrl;
}
