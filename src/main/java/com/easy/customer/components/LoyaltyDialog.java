/*
 * A title-less, full-width dialog whose amount and card-code texts are filled after construction
 * through setAmountText and setCardCode. Its close button hands the dialog to the
 * DialogDismissListener and does not dismiss it.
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
 * Shows the mobile card just bought with bonus points: its amount and its code.
 */
public class LoyaltyDialog extends Dialog {
    private final MyAppTitleFontTextView amountText;
    private final MyFontTextView cardCodeText;

    public LoyaltyDialog(Context context, final DialogDismissListener dismissListener) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_loyalty);

        amountText = findViewById(R.id.tvLoyaltyAmount);
        cardCodeText = findViewById(R.id.tvLoyaltyCardCode);
        // Inside the lambda, this is the dialog, so the listener receives the exact dialog it has
        // to dismiss.
        findViewById(R.id.btnLoyaltyClose).setOnClickListener(v -> dismissListener.onClose(this));

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Takes text that is already formatted; this dialog does no formatting, and the text can be
     * set before or after show().
     */
    public void setAmountText(String amount) {
        amountText.setText(amount);
    }

    public void setCardCode(String cardCode) {
        cardCodeText.setText(cardCode);
    }
}
