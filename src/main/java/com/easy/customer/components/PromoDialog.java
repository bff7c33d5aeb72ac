/*
 * Shows a title, a promo field and two buttons, with every text supplied by the caller. All taps
 * go through one onClick that maps the view id to onApply, onCancel or onClear. onApply receives
 * the field itself, so the subclass can read the typed code or put an error on it. setInputType
 * can be called after construction to change how the field accepts text.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import production.easy.customer.R;

/**
 * A promo code field with apply and cancel buttons. With showClearButton the field gets a clear
 * icon that empties it and calls onClear. Not cancelable; the callbacks must dismiss it.
 */
public abstract class PromoDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept as a field because onClick and setInputType use it after the constructor returns.
     */
    private final MyFontEdittextView promoCodeText;

    public PromoDialog(Context context, String title, String applyLabel, String cancelLabel, String hint,
                       boolean showClearButton) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_promo);

        MyAppTitleFontTextView titleText = findViewById(R.id.tvDialogLabel);
        promoCodeText = findViewById(R.id.etPromoCode);
        ImageView clearButton = findViewById(R.id.ivClearPromo);
        MyFontButton applyButton = findViewById(R.id.btnPromoApply);
        MyFontButton cancelButton = findViewById(R.id.btnPromoCancel);

        titleText.setText(title);
        promoCodeText.setHint(hint);
        applyButton.setText(applyLabel);
        cancelButton.setText(cancelLabel);
        // When the clear button is not wanted, the icon is hidden and gets no listener, so the
        // ivClearPromo branch in onClick is never reached.
        if (showClearButton) {
            clearButton.setOnClickListener(this);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With setCancelable(false), neither the back key nor a touch outside the window closes
        // the dialog.
        this.setCancelable(false);
    }

    /**
     * The flags (such as TYPE_TEXT_FLAG_CAP_CHARACTERS) apply on top of plain text input.
     */
    public void setInputType(int inputTypeFlags) {
        // TYPE_CLASS_TEXT is always ORed in, so passing 0 gives plain text and passing
        // TYPE_TEXT_FLAG_CAP_CHARACTERS capitalises typed letters. The call replaces whatever
        // input type the layout set.
        promoCodeText.setInputType(InputType.TYPE_CLASS_TEXT | inputTypeFlags);
    }

    public abstract void onClear();

    public abstract void onCancel();

    public abstract void onApply(EditText promoCodeText);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPromoApply) {
            onApply(promoCodeText);
        } else if (id == R.id.btnPromoCancel) {
            onCancel();
        } else if (id == R.id.ivClearPromo) {
            // The field is emptied before onClear runs, so the callback already sees an empty
            // code.
            promoCodeText.setText("");
            onClear();
        }
    }
}
