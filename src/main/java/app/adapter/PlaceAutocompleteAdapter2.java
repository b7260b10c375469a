/*
 * Supplies place suggestions from the Google Places SDK to an autocomplete text field. Typing runs
 * the filter's performFiltering, which only starts an asynchronous findAutocompletePredictions
 * request and returns empty FilterResults. The list changes later, when the task's success
 * listener replaces predictions and notifies the adapter. latestRequest keeps a slow reply to an
 * older query from overwriting a newer one. Choosing an item fills the field with its primary text
 * after AppUtils.removeChineseChars.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import util.AppUtils;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutocompleteAdapter2 extends ArrayAdapter<AutocompletePrediction> implements Filterable  {

    public static final String TAG = "PlaceAutocompleteAdapter";
    public static final String SHOP_ADDRESS_KEY = "post_shop_address";
    public static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);

    public String type;
    /**
     * Stays empty until the first non-empty response arrives; getCount and getItem read it
     * directly.
     */
    public List<AutocompletePrediction> predictions = new ArrayList<>();
    public LatLngBounds bounds;
    public PlacesClient placesClient;
    public FindAutocompletePredictionsRequest.Builder requestBuilder;
    /**
     * Written on the filter's worker thread and read in the task callback; volatile makes the
     * newest write visible to that callback.
     */
    private volatile FindAutocompletePredictionsRequest latestRequest;

    public PlaceAutocompleteAdapter2(Context context, PlacesClient placesClient, LatLngBounds bounds,
                                     FindAutocompletePredictionsRequest.Builder builder, String type) {
        super(context, R.layout.placeauto_complete_item_shop, R.id.tv_1);
        this.type = type;
        this.placesClient = placesClient;
        this.bounds = bounds;
        this.requestBuilder = builder;
    }

    public final ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {

        if (placesClient != null) {
            // The caller's builder is reused, so only the query changes between requests and any
            // other settings on it carry over.
            requestBuilder.setQuery(constraint.toString());
            final FindAutocompletePredictionsRequest request = requestBuilder.build();
            latestRequest = request;
            final Task<FindAutocompletePredictionsResponse> autocompletePredictions =
                    placesClient.findAutocompletePredictions(request);
            autocompletePredictions.addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                @Override
                public void onSuccess(FindAutocompletePredictionsResponse response) {
                    // Compared by reference: a response to any request other than the latest one
                    // is dropped unread.
                    if (request != latestRequest) {
                        return;
                    }
                    List<AutocompletePrediction> list = response.getAutocompletePredictions();
                    // A null or empty list keeps the previous predictions and only invalidates the
                    // adapter, so the old suggestions stay in getCount and getItem.
                    if (list != null && list.size() > 0) {
                        predictions = list;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            });
            autocompletePredictions.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed request also leaves predictions unchanged.
                    notifyDataSetInvalidated();
                }
            });
        }

        // Always null; the data arrives only through the listeners above.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and fills tv_1 from the item's toString, and that text
        // is then replaced with the full prediction text, which has no highlight style because
        // null is passed.
        View view = super.getView(position, convertView, parent);

        AutocompletePrediction p = getItem(position);
        TextView tv = (TextView)view.findViewById(R.id.tv_1);
        tv.setText(p.getFullText(null));

        return view;
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        // getItem and getCount read predictions instead of ArrayAdapter's own list, so the
        // adapter's contents change only through the task callbacks.
        return predictions.get(position);
    }

    public void setBounds(LatLngBounds newBounds) {
        this.bounds = newBounds;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A prediction is turned into its primary text with AppUtils.removeChineseChars
                // applied, for either value of type; other objects fall back to the default
                // conversion.
                if (resultValue instanceof AutocompletePrediction) {
                    AutocompletePrediction p = (AutocompletePrediction)resultValue;
                    if (type.equals(SHOP_ADDRESS_KEY)) {
                        return AppUtils.removeChineseChars(p.getPrimaryText(null).toString());
                    } else {
                        return AppUtils.removeChineseChars(p.getPrimaryText(null).toString());
                    }
                } else {
                    return super.convertResultToString(resultValue);
                }
            }

            @Override
            public FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                ArrayList<AutocompletePrediction> filterData = new ArrayList<AutocompletePrediction>();

                // A null or blank constraint starts no request, so the last predictions remain.
                if (constraint != null && AppUtils.isNotBlank(constraint.toString())) {
                    filterData = fetchPredictions(constraint);
                }

                return results;
            }

            @Override
            public void publishResults(CharSequence contraint, FilterResults results) {
            }
        };
        return filter;
    }
}
