package smx.tracker;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * A message bundle that never throws: a bundle that cannot be loaded is empty, and a key
 * missing from the bundle is returned as its own message.
 */
class TrkSafeResourceBundle {
	private final ResourceBundle bundle;

	private TrkSafeResourceBundle(ResourceBundle bundle) {
		this.bundle = bundle;
	}

	static TrkSafeResourceBundle getBundle(String baseName, Locale locale) {
		try {
			return new TrkSafeResourceBundle(ResourceBundle.getBundle(baseName, locale));
		} catch (RuntimeException e) {
			return new TrkSafeResourceBundle(null);
		}
	}

	String getString(String key) {
		return (bundle != null && bundle.containsKey(key)) ? bundle.getString(key) : key;
	}
}
