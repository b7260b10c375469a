// Stand-in for the Places SDK's entry point (com.google.android.libraries.places.api.Places); the
// served Places 6.x does not fit this code. The client it makes answers from
// a small table of addresses in and around Vancouver (net/KnownPlaces), not from Google.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
	private static String apiKey;

	private Places() {
	}

	public static synchronized void initialize(Context context, String key) {
		apiKey = key;
	}

	public static synchronized boolean isInitialized() {
		return apiKey != null;
	}

	public static synchronized PlacesClient createClient(Context context) {
		if (apiKey == null) {
			throw new IllegalStateException("Places must be initialized first.");
		}
		return new PlacesClient();
	}
}
