/*
 * Shows a searchable country list in a RecyclerView. allCountries keeps the full list that was
 * passed in, and countries is the list the rows show. Each search builds a fresh match list from
 * allCountries in performFiltering, off the main thread. publishResults then swaps that list into
 * countries and redraws every row.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.easy.customer.models.datamodels.Country;

import java.util.ArrayList;
import java.util.Locale;

import production.easy.customer.R;

/**
 * Country rows (name and phone code) with a search filter. The filter keeps the countries whose
 * name or phone code contains the query, ignoring case; an empty query shows all of them again.
 */
public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryViewHolder> implements Filterable {
    /**
     * Every search starts from this full list. It is the caller's own list, not a copy, so changes
     * the caller makes to it show up in the next search.
     */
    private final ArrayList<Country> allCountries;
    /**
     * At first this is the same list object as allCountries. After any search it is a new list
     * built by the filter, so row positions index this list, not allCountries.
     */
    private ArrayList<Country> countries;

    public CountryListAdapter(ArrayList<Country> countries) {
        this.allCountries = countries;
        this.countries = countries;
    }

    /**
     * The list the rows currently show, so a row's position indexes it.
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        Country country = countries.get(position);
        holder.nameText.setText(country.getCountryName());
        holder.codeText.setText(country.getCountryPhoneCode());
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and lowercased: "  +91 " becomes "+91". A null or blank
                // query becomes "", which every string contains, so all countries match.
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                ArrayList<Country> matches = new ArrayList<>();
                for (Country country : allCountries) {
                    // Only the name is lowercased; the phone code is compared exactly as stored,
                    // so a case difference there is not ignored.
                    if (country.getCountryName().toLowerCase(Locale.getDefault()).contains(query)
                            || country.getCountryPhoneCode().contains(query)) {
                        matches.add(country);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The whole list is replaced, and notifyDataSetChanged redraws every row because
                // no item-level difference from the old list is worked out.
                countries = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    protected static class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;

        CountryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvCountryName);
            codeText = itemView.findViewById(R.id.tvCountryCode);
        }
    }
}
