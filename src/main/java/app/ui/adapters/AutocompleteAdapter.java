/*
 * Supplies place autocomplete suggestions to a text field's dropdown by querying the Places API as
 * the user types, and shows each prediction as a name row and an address row with the matched text
 * in bold. The filter from getFilter starts an asynchronous prediction request. Its success
 * callback replaces the shared predictions list and notifies the view, which then reads rows
 * through getCount, getItem and getView. Bounds and country, if set beforehand, go into every
 * query. Each request, including the later place lookup in fetchPlaceDetails, carries the current
 * trip's autocomplete session token, so predictions and the detail fetch belong to one session.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.easy.customer.components.MyFontTextView;
import com.easy.customer.models.singleton.CurrentTrip;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.Logger;
import app.util.SessionManager;
import production.easy.customer.R;

public class AutocompleteAdapter extends BaseAdapter implements Filterable {

  /**
   * One span instance is shared by every row; the prediction applies it to the parts of its text
   * that match the query.
   */
  private final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);
  private final LayoutInflater inflater;
  private final PlacesClient placesClient;
  /**
   * Only onPredictionsReceived fills this list, and the filter hands out the same list rather than
   * a copy, so the rows show the last successful response.
   */
  private final ArrayList<AutocompletePrediction> predictions;
  /**
   * These are the fields requested by fetchPlaceDetails: id, name and coordinates.
   */
  private final List<Place.Field> placeFields;
  /**
   * Bounds and country are read when each query is built, so a setter call affects the next
   * keystroke's request.
   */
  private RectangularBounds bounds;
  private String country;

  public AutocompleteAdapter(Context context) {
    // initialize Places.
    if (!Places.isInitialized()) {
      // Places initialization is process-wide, so this check stops a second adapter from
      // initializing again with the key.
      Places.initialize(context, SessionManager.getInstance(context).getPlacesApiKey());
    }

    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // create a new Places client instance.
    this.placesClient = Places.createClient(context);
    this.predictions = new ArrayList<>();
    this.placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
  }

  /**
   * Queries the Places API for predictions from user input.
   */
  private void fetchPredictions(CharSequence constraint) {
    // The session token comes from the current trip rather than from this adapter, so a later
    // fetchPlaceDetails for a chosen prediction joins the same session.
    FindAutocompletePredictionsRequest predictionsRequest =
        FindAutocompletePredictionsRequest.builder()
            .setLocationBias(bounds)
            .setCountry(country)
            .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken())
            .setQuery(constraint.toString())
            .build();

    // This returns before any response arrives. On success the list is replaced and the view is
    // refreshed; on failure the error is only logged and the previous rows stay.
    placesClient.findAutocompletePredictions(predictionsRequest)
        .addOnSuccessListener(this::onPredictionsReceived)
        .addOnFailureListener(AutocompleteAdapter::logError);
  }

  private void onPredictionsReceived(FindAutocompletePredictionsResponse response) {
    // Clearing before adding makes each response replace the rows instead of extending them.
    predictions.clear();
    predictions.addAll(response.getAutocompletePredictions());
    notifyDataSetChanged();
  }

  /**
   * Logs a given error.
   */
  private static void logError(Exception e) {
    Logger.logException("AutoComplete", e);
  }

  public void fetchPlaceDetails(String placeId, OnSuccessListener<FetchPlaceResponse> listener) {
    // Only a success listener is attached, so the given listener is not called if the lookup
    // fails.
    FetchPlaceRequest request = FetchPlaceRequest.builder(placeId, placeFields)
        .setSessionToken(CurrentTrip.getInstance().getAutocompleteSessionToken())
        .build();

    placesClient.fetchPlace(request)
        .addOnSuccessListener(listener);
  }

  @Override
  public AutocompletePrediction getItem(int i) {
    return predictions.get(i);
  }

  @Override
  public int getCount() {
    return predictions.size();
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  /**
   * Returns an autocomplete query filter.
   */
  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        if (resultValue instanceof AutocompletePrediction) {
          // With a null style the full text comes back without spans; this is the text put into
          // the field once a row is picked.
          return ((AutocompletePrediction) resultValue).getFullText(null);
        } else {
          return super.convertResultToString(resultValue);
        }
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // A null constraint sends no request and returns empty results with count 0.
        if (constraint != null) {
          fetchPredictions(constraint);
          // The request has not returned yet, so the count is the size of the previous response.
          // For example, typing a third letter reports the rows found for the first two letters.
          results.values = predictions;
          results.count = predictions.size();
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // With no results the list view is invalidated; otherwise it only redraws.
        if (results != null && results.count > 0) {
          notifyDataSetChanged();
        } else {
          notifyDataSetInvalidated();
        }
      }
    };
  }

  public View getView(int position, View convertView, ViewGroup parent) {
    AutocompleteViewHolder holder;
    // A recycled row carries its holder in the tag, so child views are looked up only once per
    // inflated row.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_autocomplete_list, parent, false);
      holder = new AutocompleteViewHolder();
      holder.nameText = convertView.findViewById(R.id.tvPlaceName);
      holder.addressText = convertView.findViewById(R.id.tvPlaceAddress);
      convertView.setTag(holder);

    } else {
      holder = (AutocompleteViewHolder) convertView.getTag();
    }

    AutocompletePrediction item = getItem(position);
    holder.nameText.setText(item.getPrimaryText(boldStyle));
    holder.addressText.setText(item.getSecondaryText(boldStyle));

    return convertView;
  }

  public String placeIdAt(int position) {
    // An empty list yields an empty string instead of an exception; a nonempty list still needs
    // position to be within range.
    if (predictions == null || predictions.isEmpty()) {
      return "";
    }
    return predictions.get(position).getPlaceId();
  }

  public void setBounds(RectangularBounds bounds) {
    this.bounds = bounds;
  }

  public void setCountry(String country) {
    this.country = country;
  }

  private static class AutocompleteViewHolder {
    MyFontTextView nameText;
    MyFontTextView addressText;
  }
}
