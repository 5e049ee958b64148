package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme inkorrekten Abholen einer Sammlung von Werten.
 *
 */
public class NullValueNotSupportedException extends MisconfigurationException {

	/**
	 * The alias names the setting, and getMessage appends it to the message.
	 */
	public NullValueNotSupportedException(String message, String alias) {
		super(message, alias);
	}
}
