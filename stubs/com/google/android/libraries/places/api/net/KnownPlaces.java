// Part of the Places stand-in (see PlacesClient): the places it knows, public addresses in
// Vancouver and the towns around it, the app's home city.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.TypeFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class KnownPlaces {
	static final class Entry {
		final String id;
		final String number;
		final String street;
		final String streetShort;
		final String city;
		final String postalCode;
		final double lat;
		final double lng;
		final String countryCode = "CA";
		final TypeFilter type = TypeFilter.ADDRESS;

		Entry(String id, String number, String street, String streetShort, String city, String postalCode,
				double lat, double lng) {
			this.id = id;
			this.number = number;
			this.street = street;
			this.streetShort = streetShort;
			this.city = city;
			this.postalCode = postalCode;
			this.lat = lat;
			this.lng = lng;
		}

		String primaryText() {
			return number + " " + streetShort;
		}

		String secondaryText() {
			return city + ", BC, Canada";
		}

		String address() {
			return number + " " + streetShort + ", " + city + ", BC " + postalCode + ", Canada";
		}

		LatLng latLng() {
			return new LatLng(lat, lng);
		}

		AddressComponents components() {
			List<AddressComponent> list = new ArrayList<AddressComponent>();
			list.add(new AddressComponent(number, number, Arrays.asList("street_number")));
			list.add(new AddressComponent(street, streetShort, Arrays.asList("route")));
			list.add(new AddressComponent(city, city, Arrays.asList("locality", "political")));
			list.add(new AddressComponent("British Columbia", "BC", Arrays.asList("administrative_area_level_1", "political")));
			list.add(new AddressComponent("Canada", "CA", Arrays.asList("country", "political")));
			list.add(new AddressComponent(postalCode, postalCode, Arrays.asList("postal_code")));
			return new AddressComponents(list);
		}

		/** True when every query word begins some word of the address (long or short street name). */
		boolean matches(String[] queryWords) {
			String[] own = (number + " " + street + " " + streetShort + " " + city + " bc british columbia canada "
					+ postalCode).toLowerCase(Locale.ROOT).split("[\\s,.]+");
			for (String q : queryWords) {
				boolean found = false;
				for (String w : own) {
					if (w.startsWith(q)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * The real Places client searches Google's place data; this stub answers only from these ten
	 * addresses, so any other query gets no suggestion and any other place id fails to fetch.
	 */
	static final List<Entry> ALL = Arrays.asList(
			new Entry("van-750-hornby", "750", "Hornby Street", "Hornby St", "Vancouver", "V6Z 2H7", 49.2829, -123.1207),
			new Entry("van-1055-canada-pl", "1055", "Canada Place", "Canada Pl", "Vancouver", "V6C 0C3", 49.2888, -123.1171),
			new Entry("van-701-w-georgia", "701", "West Georgia Street", "W Georgia St", "Vancouver", "V7Y 1G5", 49.2827, -123.1183),
			new Entry("van-350-w-georgia", "350", "West Georgia Street", "W Georgia St", "Vancouver", "V6B 6B1", 49.2797, -123.1156),
			new Entry("van-1455-quebec", "1455", "Quebec Street", "Quebec St", "Vancouver", "V6A 3Z7", 49.2734, -123.1038),
			new Entry("van-453-w-12th", "453", "West 12th Avenue", "W 12th Ave", "Vancouver", "V5Y 1V4", 49.2611, -123.1139),
			new Entry("van-650-w-41st", "650", "West 41st Avenue", "W 41st Ave", "Vancouver", "V5Z 2M9", 49.2330, -123.1165),
			new Entry("bby-4700-kingsway", "4700", "Kingsway", "Kingsway", "Burnaby", "V5H 4M1", 49.2276, -123.0004),
			new Entry("rmd-6551-no-3", "6551", "No. 3 Road", "No. 3 Rd", "Richmond", "V6Y 2B6", 49.1666, -123.1366),
			new Entry("nvan-123-carrie-cates", "123", "Carrie Cates Court", "Carrie Cates Ct", "North Vancouver", "V7M 3K7", 49.3100, -123.0829));

	static Entry find(String id) {
		for (Entry entry : ALL) {
			if (entry.id.equals(id)) {
				return entry;
			}
		}
		return null;
	}

	private KnownPlaces() {
	}
}
