/*
 * An eagerly built singleton shared by the plug-in and the screen. a(Context, …) builds the
 * engine, so c() is null until it has run. a(FaceConfig) swaps the config object, but a screen
 * that is already open keeps reading the one it fetched.
 */
package com.talvorix.uniplugin_bdface.a;

import android.content.Context;

import faceengine.FaceEngine;

/** Holds the engine and the config that the liveness screen uses. */
public class FaceSdkManager {

    private static final FaceSdkManager instance = new FaceSdkManager();
    private FaceEngine engine;
    private FaceConfig config = new FaceConfig();

    public static FaceSdkManager a() {
        return instance;
    }

    /** Makes the engine for this licence. */
    public void a(Context context, String licenseID, String licenseFileName) {
        engine = new FaceEngine(context, licenseID, licenseFileName);
    }

    public FaceConfig b() {
        return config;
    }

    public void a(FaceConfig config) {
        this.config = config;
    }

    public FaceEngine c() {
        return engine;
    }
}
