/*
 * Fills in a title, a message and three button labels from the caller, then sends button taps
 * through its own onClick to onRetryPayment, onAddCard or onPayByCash. When the add-card button is
 * hidden it also gets no click listener, so onAddCard cannot fire.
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

import production.easy.customer.R;

/**
 * Offers retry, add card and pay another way after a failed payment. A null or empty addCardLabel
 * hides the add-card button. Not cancelable; the callbacks must dismiss it.
 */
public abstract class PaymentFailedDialog extends Dialog implements View.OnClickListener {

    public PaymentFailedDialog(Context context, String title, String message, String retryLabel,
                               String addCardLabel, String payByCashLabel) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_payment_failed);

        // Each lookup is cast to the declared custom view type, so the layout must use those
        // classes or construction fails with a ClassCastException.
        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        MyFontTextView messageText = findViewById(R.id.tvDialogMessage);
        MyFontButton retryButton = findViewById(R.id.btnRetryPayment);
        MyFontButton addCardButton = findViewById(R.id.btnAddCard);
        MyFontButton payByCashButton = findViewById(R.id.btnPayByCash);

        titleText.setText(title);
        messageText.setText(message);
        retryButton.setText(retryLabel);
        payByCashButton.setText(payByCashLabel);
        // For example, null or "" hides the button and leaves it without a listener, while "Add
        // card" sets that text and wires the click.
        if (TextUtils.isEmpty(addCardLabel)) {
            addCardButton.setVisibility(View.GONE);
        } else {
            addCardButton.setText(addCardLabel);
            addCardButton.setOnClickListener(this);
        }
        // Retry and pay-by-cash are wired whatever addCardLabel is, so at least these two buttons
        // always respond.
        retryButton.setOnClickListener(this);
        payByCashButton.setOnClickListener(this);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    public abstract void onAddCard();

    public abstract void onPayByCash();

    public abstract void onRetryPayment();

    @Override
    public void onClick(View v) {
        // Only the three button ids lead to a callback; since the dialog is not cancelable, one of
        // them must dismiss it.
        int id = v.getId();
        if (id == R.id.btnRetryPayment) {
            onRetryPayment();
        } else if (id == R.id.btnAddCard) {
            onAddCard();
        } else if (id == R.id.btnPayByCash) {
            onPayByCash();
        }
    }
}
