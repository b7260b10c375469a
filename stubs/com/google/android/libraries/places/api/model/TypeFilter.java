// Stand-in for the Places SDK's prediction type filter (com.google.android.libraries.places.api.
// model.TypeFilter); the served Places 6.x lacks it. Only ADDRESS is asked for.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
	ADDRESS
}
