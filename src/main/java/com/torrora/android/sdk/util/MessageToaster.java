package com.torrora.android.sdk.util;

import android.widget.Toast;

import com.torrora.android.sdk.SdkImpl;

/**
 * Shows messages as short toasts in the context that SdkImpl.init was given.
 */
public final class MessageToaster {
    public static final MessageToaster instance = new MessageToaster();

    public void show(String msg) {
        Toast.makeText(SdkImpl.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
