/*
 * Shows the given message with a single OK button. A tap on OK goes to the subclass's onOkClick,
 * and setMessage can change the text later through the kept text view.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import production.easy.customer.R;

/**
 * A message with one OK button. Not cancelable; onOkClick must dismiss it.
 */
public abstract class MessageDialog extends Dialog {
    /**
     * Kept as a field so setMessage can reach the same view after construction.
     */
    private final MyFontTextView messageText;

    public MessageDialog(Context context, String message) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_message);

        messageText = findViewById(R.id.tvMessage);
        messageText.setText(message);
        findViewById(R.id.btnOk).setOnClickListener(v -> onOkClick());

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set last; with it, back and taps outside are ignored, so onOkClick is the only way the
        // dialog closes.
        this.setCancelable(false);
    }

    /**
     * Replaces the message, also while the dialog is showing.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onOkClick();
}
