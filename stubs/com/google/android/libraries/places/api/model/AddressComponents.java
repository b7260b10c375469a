// Stand-in for the Places SDK's address parts list (com.google.android.libraries.places.api.model.
// AddressComponents); the served Places 6.x does not fit this code.
package com.google.android.libraries.places.api.model;

import java.util.Collections;
import java.util.List;

public final class AddressComponents {
	private final List<AddressComponent> components;

	public AddressComponents(List<AddressComponent> components) {
		this.components = Collections.unmodifiableList(components);
	}

	public List<AddressComponent> asList() {
		return components;
	}
}
