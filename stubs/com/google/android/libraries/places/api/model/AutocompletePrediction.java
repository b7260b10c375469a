// Stand-in for the Places SDK's autocomplete suggestion (com.google.android.libraries.places.api.
// model.AutocompletePrediction); the served Places 6.x does not fit this code. The texts come back
// with the given style laid over the parts that match the query (no style: plain text).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.Locale;

public final class AutocompletePrediction {
	private final String placeId;
	private final String primaryText;
	private final String secondaryText;
	private final String[] queryWords;

	public AutocompletePrediction(String placeId, String primaryText, String secondaryText, String[] queryWords) {
		this.placeId = placeId;
		this.primaryText = primaryText;
		this.secondaryText = secondaryText;
		this.queryWords = queryWords;
	}

	public String getPlaceId() {
		return placeId;
	}

	public SpannableString getPrimaryText(CharacterStyle style) {
		return styled(primaryText, style);
	}

	public SpannableString getSecondaryText(CharacterStyle style) {
		return styled(secondaryText, style);
	}

	public SpannableString getFullText(CharacterStyle style) {
		return styled(primaryText + ", " + secondaryText, style);
	}

	private SpannableString styled(String text, CharacterStyle style) {
		SpannableString result = new SpannableString(text);
		if (style == null) {
			return result;
		}
		String lower = text.toLowerCase(Locale.ROOT);
		for (String word : queryWords) {
			int at = lower.indexOf(word);
			while (at >= 0) {
				// A match counts only at the start of a word, as the query matched.
				if (at == 0 || !Character.isLetterOrDigit(lower.charAt(at - 1))) {
					result.setSpan(CharacterStyle.wrap(style), at, at + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				at = lower.indexOf(word, at + 1);
			}
		}
		return result;
	}
}
