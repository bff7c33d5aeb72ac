/*
 * Inflates the payment-choice layout and connects both option views to one shared click handler.
 * It widens the window to full screen width over a transparent background, so the layout's own
 * shape is what shows. Callers can narrow the choices with setPaymentOptions. A tap is turned into
 * a mode number and passed to the subclass.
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

/**
 * Lets the rider pick how to pay: mode 0 is card, mode 1 is cash. The callback decides whether to
 * dismiss.
 */
public abstract class PaymentModeDialog extends Dialog implements View.OnClickListener {
    /**
     * Both option views are looked up once in the constructor and reused by setPaymentOptions and
     * onClick.
     */
    private final MyFontTextView cardOption;
    private final MyFontTextView cashOption;

    public PaymentModeDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, because Android throws if a
        // window feature is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_payment_mode);

        cardOption = findViewById(R.id.tvPayByCard);
        cashOption = findViewById(R.id.tvPayByCash);
        cardOption.setOnClickListener(this);
        cashOption.setOnClickListener(this);

        // The width is set on the window's attributes after setContentView, so the dialog spans
        // the screen instead of wrapping its content. The transparent drawable removes the default
        // dialog frame.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each option shows only when its flag is 1, as the city's settings give them.
     */
    public void setPaymentOptions(int cardEnabled, int cashEnabled) {
        // Any flag other than 1, such as 0 or 2, hides the option with GONE, so it takes no space.
        // If both flags are not 1, the dialog offers no choice.
        cardOption.setVisibility(cardEnabled == 1 ? View.VISIBLE : View.GONE);
        cashOption.setVisibility(cashEnabled == 1 ? View.VISIBLE : View.GONE);
    }

    public abstract void onPaymentModeSelected(int mode);

    @Override
    public void onClick(View v) {
        // A click from any other view matches neither id, so no callback fires.
        int id = v.getId();
        if (id == R.id.tvPayByCard) {
            onPaymentModeSelected(0);
        } else if (id == R.id.tvPayByCash) {
            onPaymentModeSelected(1);
        }
    }
}
