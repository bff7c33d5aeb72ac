/*
 * Binds a list of scheduled trips into RecyclerView rows that show a local start date, a start
 * time and the pickup address, and passes cancel and detail taps to subclasses by adapter
 * position. On each bind the trip's UTC start string is parsed and shifted by the trip's own
 * timezone offset. It is then printed by three formatters pinned to UTC, so the shifted instant
 * reads as the trip's wall-clock time. The adapter keeps the caller's list object, so the owner's
 * changes show once it notifies the adapter.
 */
package app.ui.adapters;

import app.api.TripHelper;
import app.util.AppUtils;
import app.util.Logger;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.datamodels.Trip;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import production.easy.customer.R;

/**
 * Abstract adapter for displaying scheduled booking trips.
 */
public abstract class BookingTripAdapter extends RecyclerView.Adapter<BookingTripAdapter.BookingTripViewHolder> {

    /**
     * Rows read this list both when they bind and when they are tapped, so the positions passed to
     * onCancel and onDetails index this same list.
     */
    private final ArrayList<Trip> trips;
    /**
     * All rows share the three formatters, and each bind resets their timezone to UTC.
     * SimpleDateFormat is not thread-safe, so they suit binding on the main thread only.
     */
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat monthYearFormat;
    private final SimpleDateFormat dayFormat;

    public BookingTripAdapter(ArrayList<Trip> trips) {
        this.trips = trips;
        timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        dayFormat = new SimpleDateFormat("d", Locale.getDefault());
    }

    private void onCancelClick(BookingTripViewHolder viewHolder, View v) {
        // The position is read when the tap happens, not captured at bind time, so a row that has
        // moved still reports where it is now. It can be RecyclerView.NO_POSITION (-1) while the
        // item is being removed.
        onCancel(viewHolder.getAbsoluteAdapterPosition());
    }

    private void onDetailsClick(BookingTripViewHolder viewHolder, View v) {
        onDetails(viewHolder.getAbsoluteAdapterPosition());
    }

    public abstract void onCancel(int position);

    public abstract void onDetails(int position);

    @Override
    public int getItemCount() {
        return trips.size();
    }

    @Override
    public void onBindViewHolder(final BookingTripViewHolder holder, final int position) {
        // A ParseException leaves the date and time empty; the address and both click listeners
        // are set after it all the same.
        try {
            // Parse and adjust for timezone
            Date startTime = TripHelper.getInstance().isoUtcFormat.parse(
                    trips.get(position).getServerStartTimeForSchedule()
            );
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone
            // string shows the UTC time with no shift.
            TimeZone timeZone = TimeZone.getTimeZone(trips.get(position).getTimezone());

            if (startTime != null) {
                // The offset is taken at that instant, so daylight saving is included. For
                // example, 14:00 UTC in a zone at +5:30 becomes 19:30, which the UTC formatters
                // then print as 7:30 PM.
                startTime.setTime(startTime.getTime() + timeZone.getOffset(startTime.getTime()));
                timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                monthYearFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                // The day of the month as a number, for example 3, goes to AppUtils.ordinalSuffix.
                // Its result is followed by the month name and the four-digit year.
                final int day = Integer.parseInt(dayFormat.format(startTime));

                String dateDisplay = String.format(
                        "%s %s",
                        AppUtils.ordinalSuffix(day),
                        monthYearFormat.format(startTime)
                );
                holder.dateText.setText(dateDisplay);
                holder.timeText.setText(timeFormat.format(startTime));
            }
        } catch (ParseException e) {
            Logger.logException(BookingTripAdapter.class.getSimpleName(), e);
            holder.dateText.setText("");
            holder.timeText.setText("");
        }

        holder.addressText.setText(trips.get(position).getSourceAddress());
        // Both listeners are attached again on every bind. They capture the holder rather than the
        // position, so each tap looks up the row's current position.
        holder.cancelButton.setOnClickListener((View v) -> this.onCancelClick(holder, v));
        holder.detailLayout.setOnClickListener((View v) -> this.onDetailsClick(holder, v));
    }

    @Override
    public BookingTripViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_booking_trip, parent, false
        );
        return new BookingTripViewHolder(view);
    }

    protected static class BookingTripViewHolder extends RecyclerView.ViewHolder {
        MyFontTextView addressText;
        MyFontTextView dateText;
        MyFontTextView timeText;
        ImageView cancelButton;
        LinearLayout detailLayout;

        public BookingTripViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.tvBookingDate);
            addressText = view.findViewById(R.id.tvBookingAddress);
            timeText = view.findViewById(R.id.tvBookingTime);
            cancelButton = view.findViewById(R.id.btnTripCancel);
            detailLayout = view.findViewById(R.id.llTripDetail);
        }
    }
}
