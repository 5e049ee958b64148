package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme beim benutzen der Methode mit dem inkompatiblen Wert-Typ.
 *
 */
public class IncompatibleValueTypeException extends MisconfigurationException {

	/**
	 * The alias names the setting, and getMessage appends it after the message text.
	 */
	public IncompatibleValueTypeException(String message, String alias) {
		super(message, alias);
	}
}
