/*
 * Gson fills the error code, the wallet_history list and the success flag. The fields have only
 * getters, so they stay as parsed.
 */
package com.easy.customer.models.responsemodels;

import com.easy.customer.models.datamodels.WalletHistory;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * The user's wallet movements.
 */
public class WalletHistoryResponse {

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Null, not empty, when the reply has no wallet_history key.
     */
    @SerializedName("wallet_history")
    private ArrayList<WalletHistory> walletHistory;

    @SerializedName("success")
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<WalletHistory> getWalletHistory() {
        return walletHistory;
    }

    public boolean isSuccess() {
        return success;
    }
}
