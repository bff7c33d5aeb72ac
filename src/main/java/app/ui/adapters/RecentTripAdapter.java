/*
 * Lists recent trip destinations as two lines. The first is a short place name; the second comes
 * from the address or, if the address is too short, from the trip's timezone ID. Taps go to an
 * optional listener set through setOnRecentTripClickListener, which receives the view, the trip
 * and its bind-time position.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.TripHistory;

import java.util.ArrayList;
import java.util.List;

import production.easy.customer.R;

/**
 * Adapter for displaying recent trip history suggestions.
 */
public class RecentTripAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with its own argument.
     */
    private List<TripHistory> trips = new ArrayList<>();
    private Context context;
    private OnRecentTripClickListener clickListener;

    public RecentTripAdapter(Context context, List<TripHistory> trips) {
        this.trips = trips;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    public void setOnRecentTripClickListener(OnRecentTripClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof RecentTripViewHolder)) return;

        RecentTripViewHolder viewHolder = (RecentTripViewHolder) holder;
        TripHistory trip = trips.get(position);

        // A null entry binds nothing, so the row keeps whatever it last showed.
        if (trip == null) return;

        // Parse destination address
        final String destinationAddress = trip.getInitialDestinationAddress();
        // The address is split on commas. An address "A, B, C" gives "A" as the destination and
        // "B", trimmed, as the second line.
        final String[] addressComponents = !TextUtils.isEmpty(destinationAddress)
                ? destinationAddress.split(",")
                : new String[0];
        // An empty or null address is passed through unchanged. The first component is not
        // trimmed.
        final String destination = !TextUtils.isEmpty(destinationAddress)
                ? addressComponents[0]
                : destinationAddress;

        // Set destination and country
        viewHolder.destinationText.setText(destination);
        // If the address has fewer than two components, the timezone ID is used instead, with
        // underscores and slashes turned into spaces. For example, "America/New_York" becomes
        // "America New York".
        viewHolder.countryText.setText(
                addressComponents.length > 1
                        ? addressComponents[1].trim()
                        : trip.getTimezone().replace("_", " ").replace("/", " ")
        );

        // Handle click
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            // The anonymous listener captures the position from bind time. clickListener is read
            // when the tap happens, so a listener set after binding still receives taps.
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRecentTripClick(v, trips.get(position), position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_recent_trip_history, parent, false
        );
        return new RecentTripViewHolder(view);
    }

    /**
     * Interface for handling recent trip click events.
     */
    public interface OnRecentTripClickListener {
        void onRecentTripClick(View view, TripHistory trip, int position);
    }

    /**
     * ViewHolder for recent trip items.
     */
    public class RecentTripViewHolder extends RecyclerView.ViewHolder {
        public TextView destinationText;
        public TextView countryText;
        public View parentLayout;

        public RecentTripViewHolder(View view) {
            super(view);
            destinationText = view.findViewById(R.id.tvDestinationAddress);
            parentLayout = view.findViewById(R.id.lyt_parent);
            countryText = view.findViewById(R.id.tvCountry);
        }
    }
}
