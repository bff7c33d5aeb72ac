/*
 * Shows the given mobile cards in a vertical RecyclerView backed by MobileCardAdapter. Its close
 * button passes the dialog to a DialogDismissListener. The card list is handed over once, in the
 * constructor, and the dialog keeps no reference to the list or the adapter for later updates.
 */
package com.easy.customer.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.MobileCard;

import java.util.List;

import app.ui.adapters.MobileCardAdapter;
import production.easy.customer.R;

/**
 * Lists the user's mobile cards, each with share, copy and show/hide (MobileCardAdapter).
 */
public class MobileCardsDialog extends Dialog {

    public MobileCardsDialog(Context context, final DialogDismissListener dismissListener, List<MobileCard> mobileCards) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_mobile_cards);

        RecyclerView cardList = findViewById(R.id.rcvMobileCards);
        cardList.setLayoutManager(new LinearLayoutManager(context));
        // The list goes to the adapter as given, and nothing here notifies the adapter if the list
        // changes after construction.
        cardList.setAdapter(new MobileCardAdapter(context, mobileCards));
        // Inside the lambda, this is the dialog itself, which the listener is expected to dismiss.
        findViewById(R.id.btnMobileCardsClose).setOnClickListener(v -> dismissListener.onClose(this));

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(lp);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
