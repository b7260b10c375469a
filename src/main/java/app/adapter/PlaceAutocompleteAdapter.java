/*
 * Feeds an AutoCompleteTextView with Google Places autocomplete predictions. The text filter sends
 * each non-blank query through fetchPredictions, which fires an asynchronous PlacesClient request
 * and returns nothing itself; the filter's own results stay empty. When the newest request
 * succeeds, its predictions replace the list and the adapter notifies observers, so the rows come
 * from the predictions list rather than the ArrayAdapter's own storage. On selection, the text put
 * in the field depends on source: the full address for the map screen, or the primary text with
 * Chinese characters removed for the others.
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

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.selmevia.www.R;

import java.util.ArrayList;
import java.util.List;

import util.AppUtils;

/**
 * 地址的Adapter
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction>
        implements Filterable {

    public static final String LOG_TAG = "PlaceAutocompleteAdapter";

    /**
     * Passed to the prediction text getters so the part matching the query is shown bold.
     */
    public static final CharacterStyle BOLD_STYLE = new StyleSpan(Typeface.BOLD);

    public PlacesClient placesClient;
    /**
     * The list that getCount, getItem and getView read; it is replaced whole on each accepted
     * response, never edited in place.
     */
    public List<AutocompletePrediction> predictions = new ArrayList<>();
    /**
     * Counter shared by the filter thread that issues requests and the callbacks that check them;
     * volatile makes each side see the other's latest write.
     */
    private volatile int latestRequestId;
    public LatLngBounds bounds;
    /**
     * Reused for every request; fetchPredictions overwrites its query each time.
     */
    public FindAutocompletePredictionsRequest.Builder requestBuilder;
    public String source;
    public static final String SOURCE_GOOGLE_MAP = "google_map";
    public static final String SOURCE_POST_PERSON = "post_person";
    public static final String SOURCE_POST_YELLOWPAGE = "post_yellowpage";

    /**
     * Constructor
     *
     * @param context        Context
     * @param placesClient   PlacesClient used to get place predictions from the Places API
     * @param bounds         LatLngBounds used to bias location results
     * @param requestBuilder FindAutocompletePredictionRequest.Builder used to create each FindAutocompletePredictionRequest
     */
    public PlaceAutocompleteAdapter(Context context, PlacesClient placesClient,
                                    LatLngBounds bounds, FindAutocompletePredictionsRequest.Builder requestBuilder,
                                    String source) {
        // tv_1 is the ArrayAdapter's default text view; getView then overwrites it with styled
        // prediction text.
        super(context, R.layout.placeauto_complete_item, R.id.tv_1);
        this.source = source;
        this.placesClient = placesClient;
        this.bounds = bounds;
        this.requestBuilder = requestBuilder;
    }

    /**
     * Always returns null: the predictions arrive later in the success listener, which stores them
     * and notifies the adapter.
     */
    public final ArrayList<AutocompletePrediction> fetchPredictions(CharSequence constraint) {
        if (placesClient != null) {
            requestBuilder.setQuery(constraint.toString());
            // Each request takes the next id, e.g. typing "ca" then "caf" issues ids 1 and 2.
            final int requestId = ++latestRequestId;
            placesClient.findAutocompletePredictions(requestBuilder.build())
                    .addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                        @Override
                        public void onSuccess(FindAutocompletePredictionsResponse findAutocompletePredictionsResponse) {
                            // Drops any response that is not from the newest request, so a slow
                            // reply to "ca" cannot replace the results for "caf".
                            if (requestId != latestRequestId) {
                                return;
                            }
                            List<AutocompletePrediction> temp = findAutocompletePredictionsResponse.getAutocompletePredictions();
                            if (temp != null && temp.size() > 0) {
                                predictions = temp;
                                notifyDataSetChanged();
                            } else {
                                // An empty response invalidates the view but keeps the previous
                                // predictions list.
                                notifyDataSetInvalidated();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // Failures are not checked against latestRequestId, so a late failure
                            // of an older request also invalidates.
                            notifyDataSetInvalidated();
                        }
                    });
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView binds through the overridden getItem, so it reads the predictions list
        // rather than the ArrayAdapter's storage.
        View row = super.getView(position, convertView, parent);
        // Sets the primary and secondary text for a row.
        // Note that getPrimaryText() and getSecondaryText() return a CharSequence that may contain
        // styling based on the given CharacterStyle.

        AutocompletePrediction item = getItem(position);
        TextView textView1 = (TextView) row.findViewById(R.id.tv_1);
        TextView textView2 = (TextView) row.findViewById(R.id.tv_2);


        // getPrimaryText and getSecondaryText return text styled with BOLD_STYLE, which setText
        // keeps.
        textView1.setText(item.getPrimaryText(BOLD_STYLE));
        textView2.setText(item.getSecondaryText(BOLD_STYLE));
        return row;
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return predictions.get(position);
    }

    /**
     * Stores the bounds.
     */
    public void setBounds(LatLngBounds bounds) {
        // Only stores the field; requestBuilder is left unchanged here.
        this.bounds = bounds;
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

                // The chosen prediction is turned into the text placed in the field;
                // SOURCE_GOOGLE_MAP gives the full address, any other source the primary text
                // passed through AppUtils.removeChineseChars.
                if (resultValue instanceof AutocompletePrediction) {
                    // Return the full address
                    if (source.equals(SOURCE_GOOGLE_MAP)) {
                        return ((AutocompletePrediction) resultValue).getFullText(null);
                    } else {
                        return AppUtils.removeChineseChars(((AutocompletePrediction) resultValue).getPrimaryText(null).toString());
                    }

                }
                return super.convertResultToString(resultValue);

            }

            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Skip the autocomplete query if no constraints are given.
                ArrayList<AutocompletePrediction> resultList = new ArrayList();

                // A null or blank constraint sends no request and keeps the current predictions.
                if (constraint != null) {
                    // Query the autocomplete API for the (constraint) search string.
                    if (AppUtils.isNotBlank(constraint.toString())) {
                        fetchPredictions(constraint);

                    }
                }

                // Always returns empty results, since the list is filled by the request callbacks.
                return results;
            }

            // Left empty on purpose: the request callbacks, not the filter, refresh the adapter.
            @Override
            public void publishResults(CharSequence constraint, FilterResults results){

            }
        };
        return filter;
    }



}
