// Stand-in for the Places SDK's place (com.google.android.libraries.places.api.model.Place); the
// served Places 6.x lacks getAddress/getLatLng. A fetched place carries only
// the fields the request asked for; the others are null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {
	public enum Field {
		ADDRESS,
		ADDRESS_COMPONENTS,
		LAT_LNG
	}

	private final String address;
	private final AddressComponents addressComponents;
	private final LatLng latLng;

	public Place(String address, AddressComponents addressComponents, LatLng latLng) {
		this.address = address;
		this.addressComponents = addressComponents;
		this.latLng = latLng;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponents getAddressComponents() {
		return addressComponents;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
