package app.ui.adapters;

import app.api.TripHelper;
import app.util.AppConfig;
import app.util.ImageLoader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.SplitPaymentRequest;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Abstract adapter for displaying split payment requests.
 */
public abstract class SplitPaymentRequestAdapter extends RecyclerView.Adapter<SplitPaymentRequestAdapter.SplitPaymentViewHolder> {

    private final Context context;
    private final ArrayList<SplitPaymentRequest> requests;
    /**
     * False until setShowTotal is called. The setter does not notify, so rows already on screen
     * keep their content until they are rebound.
     */
    private boolean showTotal;

    public SplitPaymentRequestAdapter(Context context, ArrayList<SplitPaymentRequest> requests) {
        this.showTotal = false;
        this.context = context;
        this.requests = requests;
    }

    /**
     * Subclasses receive the adapter position of the tapped row, read at click time.
     */
    public abstract void onActionClick(int position);

    public abstract void onStatusClick(int position);

    public void setShowTotal(boolean showTotal) {
        this.showTotal = showTotal;
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(final SplitPaymentViewHolder holder, int position) {
        // The picture URL is AppConfig.IMAGE_BASE_URL followed by the request's picture path.
        SplitPaymentRequest request = requests.get(position);

        // Load profile picture
        ImageLoader.with(this.context)
                .load(AppConfig.IMAGE_BASE_URL + request.getPicture())
                .error(R.drawable.doctor_default_profile_image_placeholder)
                .override(200, 200)
                .placeholder(R.drawable.doctor_default_profile_image_placeholder)
                .into(holder.pictureView);

        // Set name and phone
        holder.nameText.setText(String.format(
                "%s %s",
                request.getFirstName(),
                request.getLastName()
        ));
        holder.phoneText.setText(String.format(
                "%s %s",
                request.getCountryPhoneCode(),
                request.getPhone()
        ));

        // Handle action icon based on status
        if (request.getStatus() >= 0) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.actionIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.cross_balck_icon));
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.actionIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.add_black_btn));
        }

        // Set status text and color
        if (request.getStatus() == 0) {
            holder.statusText.setText(context.getString(R.string.text_waiting));
            holder.statusText.setTextColor(ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.color_app_button,
                    null
            ));
        } else if (request.getStatus() == 1) {
            holder.statusText.setText(context.getString(R.string.text_accepted));
            holder.statusText.setTextColor(ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.color_app_wallet_added,
                    null
            ));
        } else if (request.getStatus() == 2) {
            holder.statusText.setText(context.getString(R.string.text_resend));
            holder.statusText.setTextColor(ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.color_app_red,
                    null
            ));
        }

        // Show total if enabled
        if (showTotal) {
            String total = TripHelper.getInstance().priceFormat.format(request.getTotal());
            holder.statusText.setText(String.format(
                    "%s %s",
                    request.getCurrency(),
                    total
            ));
            holder.statusText.setTextColor(ResourcesCompat.getColor(
                    context.getResources(),
                    R.color.color_black,
                    null
            ));
            holder.actionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public SplitPaymentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_user, parent, false
        );
        return new SplitPaymentViewHolder(view);
    }

    /**
     * ViewHolder for split payment request items.
     */
    protected class SplitPaymentViewHolder extends RecyclerView.ViewHolder {
        ImageView actionIcon;
        ImageView pictureView;
        TextView nameText;
        TextView phoneText;
        TextView statusText;

        public SplitPaymentViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.ivUserImage);
            actionIcon = view.findViewById(R.id.ivAction);
            nameText = view.findViewById(R.id.tvUserName);
            phoneText = view.findViewById(R.id.tvPhoneNumber);
            statusText = view.findViewById(R.id.tvStatus);
            // Listeners are attached once per holder, and the position is looked up at click time
            // so it matches the row currently bound.
            actionIcon.setOnClickListener((v) -> onActionClicked(v));
            statusText.setOnClickListener((v) -> onStatusClicked(v));
        }

        private void onActionClicked(View v) {
            SplitPaymentRequestAdapter.this.onActionClick(getAbsoluteAdapterPosition());
        }

        private void onStatusClicked(View v) {
            SplitPaymentRequestAdapter.this.onStatusClick(getAbsoluteAdapterPosition());
        }
    }
}
