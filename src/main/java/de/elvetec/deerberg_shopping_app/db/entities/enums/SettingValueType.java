package de.elvetec.deerberg_shopping_app.db.entities.enums;

/**
 * Wert-Typ des Konfigurationsparameters
 *
 */
public enum SettingValueType {

	/**
	 * Text-Werte.
	 */
	Text,

	/**
	 * Zahlen-Werte.
	 */
	Number,

	/**
	 * URLs von Dateien.
	 */
	File
}
