package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme beim nicht unterstützten Endgerät.
 *
 */
public class DeviceNotSupportedException extends MisconfigurationException {

	/**
	 * No alias is set, so getMessage ends with "Alias: null".
	 */
	public DeviceNotSupportedException(String message) {
		super(message);
	}
}
