// Stand-in for the Places SDK's place-details answer (com.google.android.libraries.places.api.net.
// FetchPlaceResponse); the served Places 6.x does not fit this code.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.Place;

public final class FetchPlaceResponse {
	private final Place place;

	FetchPlaceResponse(Place place) {
		this.place = place;
	}

	public Place getPlace() {
		return place;
	}
}
