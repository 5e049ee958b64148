package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme beim Fehlen eines Wertes eines bestimmten Alias'.
 *
 */
public class AliasNotFoundException extends MisconfigurationException {

	/**
	 * The alias names the setting, and getMessage appends it to the text.
	 */
	public AliasNotFoundException(String message, String alias) {
		super(message, alias);
	}
}
