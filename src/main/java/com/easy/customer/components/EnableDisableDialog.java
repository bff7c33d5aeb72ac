/*
 * Shows a full-width dialog that can't be cancelled, with a message and two buttons, and sends a
 * tap on either button to onEnableClick or onDisableClick, which a subclass supplies.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import production.easy.customer.R;

public abstract class EnableDisableDialog extends Dialog implements View.OnClickListener {
    private final MyFontTextView messageText;
    private final MyFontButton disableButton;
    private final MyFontButton enableButton;

    public EnableDisableDialog(Context context, String message, String disableLabel, String enableLabel) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // The no-title request is made first because requestWindowFeature must run before
        // setContentView.
        this.setContentView(R.layout.dialog_custom_enable);

        messageText = findViewById(R.id.tvDialogMessageEnable);
        disableButton = findViewById(R.id.btnDisable);
        disableButton.setText(disableLabel);

        enableButton = findViewById(R.id.btnEnable);

        enableButton.setText(enableLabel);
        messageText.setText(message);
        disableButton.setOnClickListener(this);
        enableButton.setOnClickListener(this);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps do not close it, and onClick never dismisses, so it stays
        // open until a callback or the caller dismisses it.
        this.setCancelable(false);
    }

    public abstract void onDisableClick();

    public abstract void onEnableClick();


    @Override
    public void onClick(View v) {
        // Buttons are told apart by view id; a click from any other view is ignored.
        int id = v.getId();
        if (id == R.id.btnEnable) {
            onEnableClick();
        } else if (id == R.id.btnDisable) {
            onDisableClick();
        }
    }


}
