package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme bei Fehlkonfigurationen.
 *
 */
public class MisconfigurationException extends Exception {
	protected String alias;

	public MisconfigurationException(String message, String alias) {
		super(message);
		this.alias = alias;
	}

	/**
	 * Leaves alias null.
	 */
	public MisconfigurationException(String message) {
		super(message);
	}

	/**
	 * Rückgabe des Alias', in dem es zur Ausnahme kam.
	 * 
	 * @return Alias
	 */
	public String getAlias() {
		return alias;
	}

	@Override
	public String getMessage() {
		// The alias is always appended. For example, "Missing value" with alias "Delivery" becomes
		// "Missing value Alias: Delivery", and with no alias "Missing value Alias: null".
		return super.getMessage() + " Alias: " + getAlias();
	}
}
