/*
 * Lists ended trips, meaning those completed or cancelled, with a time, a relative date, a status
 * banner, service and payment details, and both addresses. Tapping a completed trip opens its
 * detail screen. The constructor filters a copy of the given list once, so positions index that
 * copy, and later changes to the caller's list are not seen. Day formatters come from the
 * activity's TripHelper, and timestamp parsing uses the TripHelper singleton. CurrencyManager's
 * shared currency code is set to each row's code as the row binds.
 */
package app.ui.adapters;

import app.api.TripHelper;
import app.util.AppUtils;
import app.util.CurrencyManager;
import app.util.Logger;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.TripHistoryActivity;
import com.easy.customer.TripHistoryDetailActivity;
import com.easy.customer.models.datamodels.TripHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;
import java.util.stream.Collectors;

import production.easy.customer.R;

/**
 * Adapter for displaying trip history in a RecyclerView.
 */
public class TripHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final TripHistoryActivity activity;
    /**
     * This is a private filtered copy, so its positions can differ from those in the caller's
     * list.
     */
    private final ArrayList<TripHistory> trips;
    /**
     * Positions in this set get view type 1 and all others get 0. onCreateViewHolder ignores the
     * type, so both inflate the same layout. The caller's set is read on each call.
     */
    private final TreeSet<Integer> highlightedPositions;
    private final SimpleDateFormat dateFormat;
    private final CurrencyManager currencyHelper;

    public TripHistoryAdapter(TripHistoryActivity activity, ArrayList<TripHistory> trips, TreeSet<Integer> highlightedPositions) {
        this.activity = activity;
        // Filter only ended trips (completed or cancelled)
        this.trips = new ArrayList<>(trips.stream()
                .filter(TripHistoryAdapter::isTripEnded)
                .collect(Collectors.toList()));
        this.highlightedPositions = highlightedPositions;
        // This formatter turns instants into strings, and two instants count as the same day when
        // they format to equal strings.
        this.dateFormat = activity.tripHelper.dateFormat;
        this.currencyHelper = CurrencyManager.getInstance();
    }

    /**
     * Formats the current time minus one calendar day, to compare against a trip's formatted date.
     */
    private String getYesterdayDateString() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -1);
        return dateFormat.format(calendar.getTime());
    }

    private void openTripDetail(String tripId, int unit, String currency) {
        Intent intent = new Intent(activity, TripHistoryDetailActivity.class);
        // These extra keys must match what TripHistoryDetailActivity reads.
        intent.putExtra("trip_id", tripId);
        intent.putExtra("unit", unit);
        intent.putExtra("currency", currency);
        activity.startActivity(intent);
    }

    private static boolean isTripEnded(TripHistory history) {
        // Only the value 1 counts as true; any other value counts as not ended.
        return history.getIsTripCompleted() == 1 || history.getIsTripCancelled() == 1;
    }

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public int getItemViewType(int position) {
        return highlightedPositions.contains(position) ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TripHistory trip = trips.get(position);
        if (!(holder instanceof HistoryViewHolder)) return;

        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        // The shared singleton ends up holding the currency of the last row bound, which may not
        // be a row that is visible.
        currencyHelper.setCurrencyCode(trip.getCurrencycode());

        // Set trip time
        try {
            // The creation time is parsed here for the time line and parsed again below for the
            // date line.
            Date tripDate = TripHelper.getInstance().isoUtcFormat.parse(trip.getUserCreateTime());
            if (tripDate != null) {
                viewHolder.tripTimeText.setText(
                        TripHelper.getInstance().amPmTimeFormat.format(tripDate)
                );
            }
        } catch (ParseException e) {
            Logger.logException(TripHistoryAdapter.class.getSimpleName(), e);
        }

        // Show cancellation status or completion status
        if (trip.getIsTripCancelled() == 1) {
            int accentColor = activity.getResources().getColor(R.color.deep_orange_A700);
            viewHolder.canceledByText.setBackgroundColor(accentColor);

            if (trip.getIsTripCancelledByUser() == 1) {
                viewHolder.canceledByText.setText(
                        activity.getResources().getString(R.string.text_you_canceled_by_user)
                );
            } else if (trip.getIsTripCancelledByProvider() == 1) {
                viewHolder.canceledByText.setText(
                        activity.getResources().getString(R.string.text_you_canceled_by_provider)
                );
            } else {
                viewHolder.canceledByText.setText(
                        activity.getResources().getString(R.string.text_you_canceled_by_admin)
                );
            }
            viewHolder.canceledByText.setVisibility(View.VISIBLE);
        } else if (trip.getIsTripCompleted() == 1) {
            viewHolder.canceledByText.setBackgroundColor(
                    activity.getResources().getColor(R.color.app_taxi_finished_color)
            );
            viewHolder.canceledByText.setText(
                    activity.getResources().getString(R.string.text_trip_finished)
            );
        }

        // Show payment details
        if (trip.getIsTripCompleted() == 1) {
            // Only completed trips show the service type and payment lines. Payment mode 1 shows
            // the cash text and any other value shows the card text.
            viewHolder.paymentModeText.setVisibility(View.VISIBLE);
            viewHolder.paymentModeIcon.setVisibility(View.VISIBLE);
            viewHolder.serviceTypeText.setText(trip.getTripService().getServiceTypeName());

            if (trip.getPaymentMode() == 1) {
                viewHolder.paymentModeText.setText(
                        activity.getResources().getString(R.string.text_payment_with_cash)
                );
            } else {
                viewHolder.paymentModeText.setText(
                        activity.getResources().getString(R.string.text_payment_with_card)
                );
            }
        } else {
            // Clearing and hiding these fields stops a recycled row from showing payment data left
            // over from a completed trip.
            viewHolder.serviceTypeText.setText("");
            viewHolder.paymentModeText.setVisibility(View.GONE);
            viewHolder.paymentModeIcon.setVisibility(View.GONE);
        }

        // Set date display (Today, Yesterday, or formatted date)
        Date currentDate = new Date();
        String currentDateStr = dateFormat.format(currentDate);
        String tripDateStr = "";
        Date tripDate = new Date();

        try {
            tripDate = TripHelper.getInstance().isoUtcFormat.parse(trip.getUserCreateTime());
            // When parse returns null, tripDateStr is not set from the trip.
            if (tripDate != null) {
                tripDateStr = dateFormat.format(tripDate);
            }
        } catch (ParseException e) {
            Logger.logException(TripHistoryAdapter.class.getSimpleName(), e);
        }

        // Today is checked first and yesterday second. A trip that matches neither is shown as an
        // ordinal day followed by the month and year.
        if (tripDateStr.equals(currentDateStr)) {
            viewHolder.dateText.setText(activity.getString(R.string.text_today));
        } else if (tripDateStr.equals(getYesterdayDateString())) {
            viewHolder.dateText.setText(activity.getString(R.string.text_yesterday));
        } else {
            if (tripDate != null) {
                // For example, a day of 21 goes to AppUtils.ordinalSuffix, and the result is
                // placed before the activity's month-year text.
                int day = Integer.parseInt(activity.tripHelper.dayFormat.format(tripDate));
                String suffix = AppUtils.ordinalSuffix(day);
                String formattedDate = String.format(
                        "%s %s",
                        suffix,
                        activity.tripHelper.monthYearFormat.format(tripDate)
                );
                viewHolder.dateText.setText(formattedDate);
            }
        }

        // Set addresses
        viewHolder.sourceLocationText.setText(trip.getSourceAddress());
        viewHolder.destinationLocationText.setText(trip.getDestinationAddress());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_trip_history_new, parent, false
        );
        return new HistoryViewHolder(view);
    }

    /**
     * ViewHolder for trip history items.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView sourceLocationText;
        TextView serviceTypeText;
        TextView destinationLocationText;
        TextView paymentModeText;
        TextView dateText;
        TextView tripTimeText;
        TextView canceledByText;
        ImageView paymentModeIcon;
        View historyLayout;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            this.sourceLocationText = itemView.findViewById(R.id.source_loc_tv);
            this.serviceTypeText = itemView.findViewById(R.id.service_type_tv);
            this.destinationLocationText = itemView.findViewById(R.id.destination_loc_tv);
            this.paymentModeText = itemView.findViewById(R.id.payment_mode_tv);
            this.paymentModeIcon = itemView.findViewById(R.id.payment_mode_img);
            this.dateText = itemView.findViewById(R.id.tvDate);
            this.tripTimeText = itemView.findViewById(R.id.tvHistoryTripTime);
            this.canceledByText = itemView.findViewById(R.id.tvCanceledBy);
            this.historyLayout = itemView.findViewById(R.id.llHistory);
            // Only the llHistory view gets a listener, which is why onClick checks that ID.
            historyLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llHistory) {
                // The position is read when the tap happens. Cancelled trips ignore the tap, and
                // only completed ones open the detail screen with their ID, unit and currency.
                int position = getAbsoluteAdapterPosition();
                if (trips.get(position).getIsTripCompleted() == 1) {
                    openTripDetail(
                            trips.get(position).getTripId(),
                            trips.get(position).getUnit(),
                            trips.get(position).getCurrency()
                    );
                }
            }
        }
    }
}
