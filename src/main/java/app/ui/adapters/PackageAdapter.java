/*
 * Shows rental packages with formatted prices and a radio mark, and lets the user pick one package
 * by tapping its row. A tap clears every package's selected flag, marks the tapped one, records
 * its position and redraws all rows, so at most one package is marked. getSelectedPosition reports
 * that position, which stays -1 until the first tap. Context and the currency helper are captured
 * in onCreateViewHolder, so binding depends on a holder having been created first.
 */
package app.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.CityTypeRental;
import com.easy.customer.models.singleton.CurrentTrip;

import java.text.NumberFormat;
import java.util.ArrayList;

import app.api.TripHelper;
import app.util.AppUtils;
import app.util.CurrencyManager;
import production.easy.customer.R;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageViewHolder> {
  private final ArrayList<CityTypeRental> rentals;
  /**
   * A value of -1 means nothing is picked yet; the constructor clears every flag so the rows agree
   * with it.
   */
  private int selectedPosition = -1;
  private Context context;
  private CurrencyManager currencyHelper;

  public PackageAdapter(@NonNull ArrayList<CityTypeRental> rentals) {
    this.rentals = rentals;
    // Flags left on these objects from earlier use are cleared, so no radio starts out checked.
    resetSelection();
  }

  private void resetSelection() {
    for (CityTypeRental r : rentals) {
      r.setSelected(false);
    }
  }

  private void onItemClick(PackageViewHolder holder, View v) {
    // Until the next layout after a full refresh the position is unknown (-1): the tap is ignored.
    if (holder.getAbsoluteAdapterPosition() == RecyclerView.NO_POSITION) return;
    // Clearing every flag first keeps only the tapped package marked.
    resetSelection();
    selectPosition(holder.getAbsoluteAdapterPosition());
  }

  @SuppressLint("NotifyDataSetChanged")
  private void selectPosition(int position) {
    rentals.get(position).setSelected(true);
    selectedPosition = position;
    // Both the previously marked row and the newly marked row need redrawing, so the whole list is
    // refreshed.
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return rentals == null ? 0 : rentals.size();
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  @SuppressLint("StringFormatInvalid")
  @Override
  public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
    CityTypeRental r = rentals.get(position);
    // The number format is chosen from the trip's currency code, which is looked up again on each
    // bind.
    NumberFormat cf = currencyHelper.getCurrencyFormat(CurrentTrip.getInstance().getCurrencyCode());
    String basePrice = cf.format(r.getBasePrice());
    // The base line is built as the time, the minute unit text, " & ", the distance and the trip's
    // unit name. Its numbers use the shared priceFormat, not the currency format.
    String basePriceTime = TripHelper.getInstance().priceFormat.format(r.getBasePriceTime())
        + context.getResources().getString(R.string.text_unit_min)
        + " & " + TripHelper.getInstance().priceFormat.format(r.getBasePriceDistance())
        + AppUtils.getUnitName(context, CurrentTrip.getInstance().getUnit());
    String priceForTotalTime = cf.format(r.getPriceForTotalTime())
        + context.getResources().getString(R.string.text_unit_per_min);
    String priceForUnitDistance = cf.format(r.getPricePerUnitDistance())
        + "/" + AppUtils.getUnitName(context, CurrentTrip.getInstance().getUnit());
    // The resource gets the per-distance price as its first argument and the per-minute price as
    // its second.
    String extraCharge = context.getResources().getString(R.string.msg_for_extra_charge, priceForUnitDistance, priceForTotalTime);


    holder.nameText.setText(r.getTypeName());
    holder.priceText.setText(basePrice);
    holder.unitPriceText.setText(basePriceTime);
    holder.infoText.setText(extraCharge);

    // The radio only reflects the package flag; the row's click listener is what changes that
    // flag.
    holder.selectRadio.setChecked(r.isSelected());

    holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
  }

  @NonNull
  @Override
  public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    this.context = parent.getContext();
    this.currencyHelper = CurrencyManager.getInstance();
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_packages, parent, false);
    return new PackageViewHolder(view);
  }

  protected static class PackageViewHolder extends RecyclerView.ViewHolder {
    TextView nameText, priceText, unitPriceText, infoText;
    RadioButton selectRadio;

    PackageViewHolder(View itemView) {
      super(itemView);

      nameText = itemView.findViewById(R.id.tvPackageName);
      priceText = itemView.findViewById(R.id.tvPackagePrice);
      unitPriceText = itemView.findViewById(R.id.tvPackageUnitPrice);
      infoText = itemView.findViewById(R.id.tvPackageInfo);
      selectRadio = itemView.findViewById(R.id.cbSelectedPackages);

      // The radio cannot be toggled on its own, so its state always follows the package flag set
      // on binding.
      selectRadio.setClickable(false);
    }
  }
}
