/*
 * Binds wallet history entries to RecyclerView rows using TripHelper's formats. The ISO UTC
 * creation time becomes a display date, and the added amount becomes a price string. Status 1
 * shows a plus sign, the added colour and the to-currency code. Every other status takes the minus
 * branch with the from-currency code.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.WalletHistory;

import java.text.ParseException;
import java.util.ArrayList;

import app.api.TripHelper;
import app.util.Logger;
import production.easy.customer.R;

/**
 * Wallet history rows: description, date, and the amount signed and coloured by wallet status
 * (1 added, in the to-currency; 2 deducted, in the from-currency), as WalletDetailActivity shows
 * them. Taps are handled by the screen's RecyclerTouchListener.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.WalletViewHolder> {
    private final Context context;
    private final ArrayList<WalletHistory> walletHistories;
    /**
     * Fetched once when the adapter is built; every bind uses its date and price formats.
     */
    private final TripHelper tripHelper = TripHelper.getInstance();

    public WalletHistoryAdapter(Context context, ArrayList<WalletHistory> walletHistories) {
        this.context = context;
        this.walletHistories = walletHistories;
    }

    @Override
    public int getItemCount() {
        return walletHistories.size();
    }

    @Override
    public void onBindViewHolder(WalletViewHolder holder, int position) {
        WalletHistory walletHistory = walletHistories.get(position);
        holder.descriptionText.setText(walletHistory.getWalletDescription());
        // If the ISO format cannot parse the creation time, the date is left blank and the
        // exception is logged, so one bad entry does not stop the row from binding.
        try {
            holder.dateText.setText(tripHelper.displayDateFormat.format(
                    tripHelper.isoUtcFormat.parse(walletHistory.getCreatedAt())));
        } catch (ParseException e) {
            holder.dateText.setText("");
            Logger.logException(WalletHistoryAdapter.class.getSimpleName(), e);
        }
        // The same addedWallet value is formatted for both directions; only the sign, colour and
        // currency code differ.
        String amount = tripHelper.priceFormat.format(walletHistory.getAddedWallet());
        // Only status 1 counts as added; status 2 and any other value fall into the deducted
        // branch. For status 1 with to-currency USD, the text is "+", then the formatted amount,
        // then " USD".
        if (walletHistory.getWalletStatus() == 1) {
            // Both branches set the colour, because a recycled row would otherwise keep the colour
            // of the entry it showed before.
            holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_added, null));
            holder.amountText.setText(String.format("+%s %s", amount, walletHistory.getToCurrencyCode()));
        } else {
            holder.amountText.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.color_app_wallet_deduct, null));
            holder.amountText.setText(String.format("-%s %s", amount, walletHistory.getFromCurrencyCode()));
        }
    }

    @Override
    public WalletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor, not the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallet_history, parent, false);
        return new WalletViewHolder(view);
    }

    protected static class WalletViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionText;
        TextView dateText;
        TextView amountText;

        WalletViewHolder(View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.tvWalletDescription);
            dateText = itemView.findViewById(R.id.tvWalletDate);
            amountText = itemView.findViewById(R.id.tvWalletAmount);
        }
    }
}
