package com.fr.base;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts. A key is looked up in the bundle com.fr.base.locale.fr for FRContext's
 * locale; a key without a text (or no bundle at all) gives the key itself.
 */
public class Inter {
	private static final String BUNDLE_NAME = "com.fr.base.locale.fr";

	private Inter() {
	}

	public static String getLocText(String key) {
		if (key == null) {
			return null;
		}
		Locale locale = FRContext.getLocale();
		try {
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale);
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
