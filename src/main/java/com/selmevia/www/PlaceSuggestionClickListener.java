/*
 * Handles a tap on an address suggestion in one row. It hides the keyboard, then asks the screen's
 * PlacesClient for the chosen prediction's address and address components. The listener keeps the
 * screen, the input, its adapter and the row, so the success listener and the city handler built
 * from it can later find and fill that exact row.
 */
package com.selmevia.www;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;

import java.util.Arrays;
import java.util.List;

import app.adapter.PlaceAutocompleteAdapter;

public class PlaceSuggestionClickListener implements AdapterView.OnItemClickListener {
    public final YpAddAddressAct activity;
    public final AutoCompleteTextView input;
    public final PlaceAutocompleteAdapter adapter;
    public final View row;
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        YpAddAddressAct.getInputMethodManager(activity).hideSoftInputFromWindow(input.getWindowToken(), 0);
        List<Place.Field> fieldList = Arrays.asList( Place.Field.ADDRESS,Place.Field.ADDRESS_COMPONENTS);
        FetchPlaceRequest request = FetchPlaceRequest.newInstance(adapter.getItem(position).getPlaceId(), fieldList);
        // No failure listener is attached here, so a fetch that fails leaves the row unchanged.
        YpAddAddressAct.getPlacesClient(activity).fetchPlace(request).addOnSuccessListener(new PlaceFetchSuccessListener(this));
    }
    public PlaceSuggestionClickListener(YpAddAddressAct activity,AutoCompleteTextView input,PlaceAutocompleteAdapter adapter,View row){
        this.activity=activity;
        this.input=input;
        this.adapter=adapter;
        this.row=row;
    }
}
