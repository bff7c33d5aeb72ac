package app.util;

import android.text.TextUtils;

import java.text.NumberFormat;
import java.util.Currency;

/**
 * Builds money formats for ISO 4217 currency codes. The code last set is used when a caller has
 * none.
 */
public class CurrencyManager {

    private static final CurrencyManager instance = new CurrencyManager();
    private String currencyCode;

    private CurrencyManager() {
    }

    public static CurrencyManager getInstance() {
        return instance;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public NumberFormat getCurrencyFormat(String code) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        String formatCode = TextUtils.isEmpty(code) ? currencyCode : code;
        if (!TextUtils.isEmpty(formatCode)) {
            format.setCurrency(Currency.getInstance(formatCode));
        }
        return format;
    }
}
