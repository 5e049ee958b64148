/*
 * Exception thrown when a configured file cannot be fetched. It is a MisconfigurationException, so
 * it follows that path, and it hands the file's URL to the superclass as its second argument.
 */
package de.elvetec.deerberg_shopping_app.exception.settings;

/**
 * Ausnahme, wenn eine konfigurierte Datei nicht vom Server geladen werden kann.
 *
 */
public class RemoteFileNotFoundException extends MisconfigurationException {

	/**
	 * The URL of the file takes the place of the alias in getMessage.
	 */
	public RemoteFileNotFoundException(String message, String url) {
		super(message, url);
	}
}
