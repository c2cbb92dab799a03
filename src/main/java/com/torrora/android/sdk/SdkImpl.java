package com.torrora.android.sdk;

import android.content.Context;

/**
 * The SDK's singleton. The app calls init once with its context before building any form.
 */
public final class SdkImpl {
    private static final SdkImpl INSTANCE = new SdkImpl();

    private Context context;

    public static SdkImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context, so that no activity is held.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
