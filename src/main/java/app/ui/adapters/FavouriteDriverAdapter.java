package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.FavouriteDriver;

import java.util.ArrayList;

import production.easy.customer.R;

/**
 * Driver rows with one action icon. By default the icon removes the driver (onRemoveDriver); with
 * setAddMode(true) it is an add icon and reports onAddDriver. Each screen overrides the
 * callback of the mode it uses.
 */
public abstract class FavouriteDriverAdapter extends RecyclerView.Adapter<FavouriteDriverAdapter.DriverViewHolder> {
    private final ArrayList<FavouriteDriver> drivers;
    private boolean addMode;

    public FavouriteDriverAdapter(ArrayList<FavouriteDriver> drivers) {
        this.drivers = drivers;
    }

    public void setAddMode(boolean addMode) {
        this.addMode = addMode;
    }

    public void onRemoveDriver(int position) {
    }

    public void onAddDriver(int position) {
    }

    @Override
    public int getItemCount() {
        return drivers.size();
    }

    @Override
    public void onBindViewHolder(DriverViewHolder holder, int position) {
        FavouriteDriver driver = drivers.get(position);
        holder.nameText.setText(String.format("%s %s", driver.getFirstName(), driver.getLastName()));
        holder.actionIcon.setImageResource(addMode ? R.drawable.add_black_btn : R.drawable.cross_balck_icon);
    }

    @Override
    public DriverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favourite_driver, parent, false);
        return new DriverViewHolder(view);
    }

    protected class DriverViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView actionIcon;

        DriverViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvDriverName);
            actionIcon = itemView.findViewById(R.id.ivDriverAction);
            // The position is read at click time so that it matches the row now bound.
            actionIcon.setOnClickListener(v -> {
                if (addMode) {
                    onAddDriver(getAdapterPosition());
                } else {
                    onRemoveDriver(getAdapterPosition());
                }
            });
        }
    }
}
