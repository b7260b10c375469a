// Stand-in for the Places SDK's autocomplete request (com.google.android.libraries.places.api.net.
// FindAutocompletePredictionsRequest); the served Places 6.x lacks setTypeFilter.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.TypeFilter;

public final class FindAutocompletePredictionsRequest {
	private final String query;
	private final String country;
	private final TypeFilter typeFilter;

	private FindAutocompletePredictionsRequest(Builder builder) {
		query = builder.query;
		country = builder.country;
		typeFilter = builder.typeFilter;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getQuery() {
		return query;
	}

	public String getCountry() {
		return country;
	}

	public TypeFilter getTypeFilter() {
		return typeFilter;
	}

	/**
	 * Unlike the SDK's request, this one holds no session token, location bias or restriction;
	 * only query, country and type filter reach PlacesClient.
	 */
	public static final class Builder {
		private String query;
		private String country;
		private TypeFilter typeFilter;

		public Builder setQuery(String query) {
			this.query = query;
			return this;
		}

		/** Two-letter country code (ISO 3166-1) the suggestions must lie in. */
		public Builder setCountry(String country) {
			this.country = country;
			return this;
		}

		public Builder setTypeFilter(TypeFilter typeFilter) {
			this.typeFilter = typeFilter;
			return this;
		}

		public FindAutocompletePredictionsRequest build() {
			return new FindAutocompletePredictionsRequest(this);
		}
	}
}
