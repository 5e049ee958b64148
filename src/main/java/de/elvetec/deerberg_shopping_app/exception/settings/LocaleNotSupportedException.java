package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme beim nicht unterstützen des Locale / der Sprache.
 *
 */
public class LocaleNotSupportedException extends MisconfigurationException {

	/**
	 * No alias is set, so getMessage ends with "Alias: null".
	 */
	public LocaleNotSupportedException(String message) {
		super(message);
	}
}
