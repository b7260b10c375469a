/*
 * Runs when a Places fetch for a picked suggestion succeeds. It hands the returned place to
 * AppUtils.resolveCityFromPlace along with a new CityChooseHandler, which later reports the city
 * to the same row. A response that arrives after the screen is destroyed is dropped.
 */
package com.selmevia.www;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;

import util.AppUtils;

public class PlaceFetchSuccessListener implements OnSuccessListener<FetchPlaceResponse> {
    public final PlaceSuggestionClickListener clickListener;
    @Override
    public void onSuccess(FetchPlaceResponse response) {
        if (clickListener.activity.destroyed)
            return;
        Place place = response.getPlace();
        if ( place!= null) {
            AppUtils.resolveCityFromPlace(clickListener.activity, new CityChooseHandler(this), place);
        }

    }
    public PlaceFetchSuccessListener(PlaceSuggestionClickListener clickListener){
        this.clickListener=clickListener;
    }
}
