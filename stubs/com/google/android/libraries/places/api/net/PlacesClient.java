// Stand-in for the Places SDK's client (com.google.android.libraries.places.api.net.PlacesClient);
// the served Places 6.x does not fit this code. It answers from the table in KnownPlaces: the
// suggestions are the addresses whose words begin with every word of the query (in the asked
// country), and the details of a place hold the fields asked for. An unknown place id fails with
// an ApiException (NOT_FOUND).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
	/** The Places status code for an id that names no place. */
	private static final int NOT_FOUND = 9012;
	private static final int MAX_PREDICTIONS = 5;

	public PlacesClient() {
	}

	public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
		String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT).trim();
		String[] words = query.isEmpty() ? new String[0] : query.split("[\\s,]+");
		List<AutocompletePrediction> predictions = new ArrayList<AutocompletePrediction>();
		if (words.length > 0) {
			for (KnownPlaces.Entry entry : KnownPlaces.ALL) {
				if (predictions.size() == MAX_PREDICTIONS) {
					break;
				}
				boolean countryOk = request.getCountry() == null
						|| request.getCountry().equalsIgnoreCase(entry.countryCode);
				boolean typeOk = request.getTypeFilter() == null || request.getTypeFilter() == entry.type;
				if (countryOk && typeOk && entry.matches(words)) {
					predictions.add(new AutocompletePrediction(entry.id, entry.primaryText(), entry.secondaryText(), words));
				}
			}
		}
		return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
	}

	public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
		KnownPlaces.Entry entry = KnownPlaces.find(request.getPlaceId());
		if (entry == null) {
			return Tasks.forException(new ApiException(new Status(NOT_FOUND, "NOT_FOUND: " + request.getPlaceId())));
		}
		List<Place.Field> fields = request.getPlaceFields();
		Place place = new Place(
				fields.contains(Place.Field.ADDRESS) ? entry.address() : null,
				fields.contains(Place.Field.ADDRESS_COMPONENTS) ? entry.components() : null,
				fields.contains(Place.Field.LAT_LNG) ? entry.latLng() : null);
		return Tasks.forResult(new FetchPlaceResponse(place));
	}
}
