package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import production.easy.customer.R;

/**
 * Covers the whole window while a driver is being found. Not cancelable: it closes when the caller
 * dismisses it, and its one button asks the caller to cancel the trip.
 */
public abstract class TripProgressDialog extends Dialog {

    public TripProgressDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_trip_progress);

        findViewById(R.id.btnCancelTrip).setOnClickListener(v -> onCancelTrip());

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCancelable(false);
    }

    public abstract void onCancelTrip();
}
