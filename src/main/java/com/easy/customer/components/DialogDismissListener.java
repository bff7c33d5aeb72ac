package com.easy.customer.components;

import android.app.Dialog;

/**
 * Told when the user closes a LoyaltyDialog or MobileCardsDialog; the listener dismisses it.
 */
public interface DialogDismissListener {
    void onClose(Dialog dialog);
}
