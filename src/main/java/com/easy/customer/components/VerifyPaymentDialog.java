package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashMap;

import production.easy.customer.R;

/**
 * Asks for the one value the payment gateway requires (requiredParam names it) and hands back a
 * map with that name set to the typed value and "reference" set to the gateway's reference. The
 * callback dismisses it and sends the map on.
 */
public abstract class VerifyPaymentDialog extends Dialog {

    public VerifyPaymentDialog(Context context, final String requiredParam, final String reference) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_verify_payment);

        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        final MyFontEdittextView valueText = findViewById(R.id.etVerifyValue);
        titleText.setText(requiredParam);
        valueText.setHint(requiredParam);
        findViewById(R.id.btnVerify).setOnClickListener(v -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put(requiredParam, valueText.getText().toString().trim());
            params.put("reference", reference);
            onVerify(params);
        });

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public abstract void onVerify(HashMap<String, Object> params);
}
