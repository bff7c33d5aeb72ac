/*
 * Shows a full-width confirm dialog that can't be cancelled, with a title, a message and one or
 * two buttons, and sends each button tap to an abstract callback that a subclass supplies. The
 * constructor builds the whole view, so setMessage can change the text at any time afterwards.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import production.easy.customer.R;

public abstract class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final MyAppTitleFontTextView titleText;
    private final MyFontTextView messageText;
    private final MyFontButton yesButton;
    private final MyFontButton noButton;

    public ConfirmDialog(Context context, String title, String message, String yesLabel, String noLabel) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        // requestWindowFeature must run before setContentView, or the window rejects the feature
        // request.
        this.setContentView(R.layout.dialog_big_label);

        titleText = findViewById(R.id.tvDialogLabel);
        messageText = findViewById(R.id.tvDialogMessage);
        yesButton = findViewById(R.id.btnYes);
        yesButton.setText(yesLabel);

        noButton = findViewById(R.id.btnNo);
        // A null or empty noLabel leaves a single Yes button, and the hidden No button gets no
        // click listener.
        if (TextUtils.isEmpty(noLabel)) {
            noButton.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) yesButton.getLayoutParams();
            // setMargins replaces all four margins: left, top and right become 0, and the bottom
            // becomes the dimension cast to whole pixels, so 16.5 px becomes 16.
            params.setMargins(0, 0, 0,
                    (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin));
        } else {
            noButton.setText(noLabel);
            noButton.setOnClickListener(this);
        }
        yesButton.setOnClickListener(this);

        titleText.setText(title);
        messageText.setText(message);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps no longer close it, and onClick never calls dismiss, so a
        // callback or the caller must close it.
        this.setCancelable(false);
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public abstract void onNegativeClick();

    public abstract void onPositiveClick();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnYes) {
            onPositiveClick();
        } else if (id == R.id.btnNo) {
            onNegativeClick();
        }
    }

}
