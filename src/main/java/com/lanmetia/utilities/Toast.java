/*
 * Shows a message as a short-duration Android toast using the context passed at construction.
 */
package com.lanmetia.utilities;

import android.content.Context;

public class Toast {
    Context context;

    public Toast(Context context) {
        this.context = context;
    }

    public void showToast(String message) {
        android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }
}
