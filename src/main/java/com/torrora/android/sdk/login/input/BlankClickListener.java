/*
 * A shared instance, held in INSTANCE, is set on AccountForm's email field so that taps there
 * trigger no action.
 */
package com.torrora.android.sdk.login.input;

import android.view.View;

// 空点击监听，不做任何处理
final class BlankClickListener implements View.OnClickListener {
    public static final BlankClickListener INSTANCE = new BlankClickListener();

    @Override
    public final void onClick(View view) {
    }
}
