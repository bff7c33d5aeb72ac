/*
 * Shows saved payment cards as masked numbers, marks the default card, and forwards taps on a card
 * or on its delete icon to abstract handlers by adapter position. The view holder is an inner
 * class, so its single click listener can call the outer adapter's handlers. It tells the two tap
 * targets apart by view ID.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.PaymentActivity;
import com.easy.customer.models.datamodels.Card;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Abstract adapter for displaying saved payment cards.
 */
public abstract class PaymentCardAdapter extends RecyclerView.Adapter<PaymentCardAdapter.PaymentCardViewHolder> {

    private final ArrayList<Card> cards;
    /**
     * The activity is used only as the inflation context in onCreateViewHolder.
     */
    private final PaymentActivity activity;

    public PaymentCardAdapter(PaymentActivity activity, ArrayList<Card> cards) {
        this.cards = cards;
        this.activity = activity;
    }

    public abstract void onDeleteCard(int position);

    public abstract void onSelectCard(int position);

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(final PaymentCardViewHolder holder, final int position) {
        final Card card = cards.get(position);
        final String lastFour = card.getLastFour();

        // Only the last four digits are shown; for example "1234" appears as "**** 1234".
        holder.cardNumberText.setText(String.format("**** %s", lastFour));
        holder.cardLayout.setVisibility(View.VISIBLE);
        // The selected icon shows only when getIsDefault is exactly 1 and is hidden for any other
        // value. Both states are set on every bind, so a recycled row does not keep the icon from
        // a card it showed earlier.
        holder.selectedIcon.setVisibility(card.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public PaymentCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.item_payment_card_list, parent, false
        );
        return new PaymentCardViewHolder(view);
    }

    /**
     * ViewHolder for payment card items.
     */
    protected class PaymentCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView cardNumberText;
        LinearLayout cardLayout;
        ImageView deleteIcon;
        ImageView selectedIcon;

        public PaymentCardViewHolder(View view) {
            super(view);
            cardNumberText = view.findViewById(R.id.tvCardNo);
            cardLayout = view.findViewById(R.id.llCreditCard);
            // Listeners are attached once per holder rather than on each bind, because onClick
            // looks up the position when the tap happens.
            cardLayout.setOnClickListener(this);
            deleteIcon = view.findViewById(R.id.ivDelete);
            selectedIcon = view.findViewById(R.id.ivSelected);
            deleteIcon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on views with any other ID are ignored.
            int viewId = v.getId();

            if (viewId == R.id.ivDelete) {
                // getAbsoluteAdapterPosition can return NO_POSITION (-1) if the row is being
                // removed when it is tapped.
                onDeleteCard(getAbsoluteAdapterPosition());
            } else if (viewId == R.id.llCreditCard) {
                onSelectCard(getAbsoluteAdapterPosition());
            }
        }
    }
}
