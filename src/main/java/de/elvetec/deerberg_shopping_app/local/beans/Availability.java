package de.elvetec.deerberg_shopping_app.local.beans;

import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Information über Verfügbarkeit eines Artikels.
 *
 */
public class Availability {
	public static final String IMAGES = ".images";
	private static final String STATUSES = ".statuses";
	private static final String LABELS = ".labels";
	/**
	 * ID des gelben Status.
	 */
	public static final String ID_YELLOW = "yellow";
	/**
	 * ID des roten Status.
	 */
	public static final String ID_RED = "red";
	/**
	 * Alias der Verfügbarkeitseinstellungen.
	 */
	public static final String ALIAS_DELIVERY = "Delivery";

	/**
	 * Instances are only created through createByName or createById.
	 */
	private Availability() {
	}

	/**
	 * Rückgabe eines ID-Feldes.
	 * 
	 * @return ID
	 */
	public String getId() {
		return id;
	}

	/**
	 * Rückgabe des Verfügbarkeitsnamens.
	 * 
	 * @return Name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Rückgabe des Bildes.
	 * 
	 * @return Bild.
	 */
	public String getImage() {
		return image;
	}

	/**
	 * Rückgabe des Index in der Sammlung von Werten.
	 * 
	 * @return Index.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Prüft die Farbe.
	 * 
	 * @param id
	 *            ID.
	 * @return ID == {@value #ID_YELLOW}.
	 */
	public static boolean isYellow(String id) {
		// Case-insensitive, so "Yellow" and "YELLOW" both match; null gives false.
		return id != null && id.equalsIgnoreCase(ID_YELLOW);
	}

	/**
	 * Prüft die Farbe.
	 * 
	 * @return ID == {@value #ID_YELLOW}.
	 */
	public boolean isYellow() {
		return isYellow(id);
	}

	/**
	 * Prüft die Farbe.
	 * 
	 * @param id
	 *            ID.
	 * @return ID == {@value #ID_RED}.
	 */
	public static boolean isRed(String id) {
		return id != null && id.equalsIgnoreCase(ID_RED);
	}

	/**
	 * Prüft die Farbe.
	 * 
	 * @return ID == {@value #ID_RED}.
	 */
	public boolean isRed() {
		return isRed(id);
	}

	/**
	 * Erzeugt Informationen über Verfügbarkeit nach dem Namen.
	 * 
	 * @param name
	 *            Verfügbarkeitsname.
	 * @return Verfügbarkeitsinformation.
	 */
	public static Availability createByName(String name) {
		Availability result = new Availability();
		result.name = name;
		try {
			// Keys are built from the alias, e.g. "Delivery.statuses", "Delivery.images" and
			// "Delivery.labels".
			List<String> statuses = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + STATUSES);
			List<String> images = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + IMAGES);
			List<String> labels = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + LABELS);
			// The match is case-sensitive and takes the first equal label. -1 means no match,
			// which leaves id and image null.
			int index = labels.indexOf(name);
			result.index = index;
			if (index >= 0) {
				// The three lists are matched by position. If a list is too short for the index,
				// its field stays null.
				if (images.size() > 0 && index < images.size()) {
					result.image = images.get(index);
				}
				if (statuses.size() > 0 && index < statuses.size()) {
					result.id = statuses.get(index);
				}
			}
		} catch (MisconfigurationException e) {
			// Errors are only logged. If loading fails before the lookup, index keeps its default
			// 0 and only name is set.
			result.logger.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Erzeugt Informationen über Verfügbarkeit nach der ID.
	 * 
	 * @param id
	 *            Verfügbarkeit-ID.
	 * @return Verfügbarkeitsinformation.
	 */
	public static Availability createById(String id) {
		Availability result = new Availability();
		result.id = id;
		try {
			List<String> statuses = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + STATUSES);
			List<String> images = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + IMAGES);
			List<String> labels = SettingsUtils.getStringListByAlias(ALIAS_DELIVERY + LABELS);
			// Unlike isRed and isYellow, this match is case-sensitive.
			int index = statuses.indexOf(id);
			result.index = index;
			if (index >= 0) {
				if (images.size() > 0 && index < images.size()) {
					result.image = images.get(index);
				}
				if (labels.size() > 0 && index < labels.size()) {
					result.name = labels.get(index);
				}
			}
		} catch (MisconfigurationException e) {
			result.logger.error(e.getMessage(), e);
		}
		return result;
	}

	private String id;
	private String name;
	private String image;
	private final Logger logger = Logger.getLogger(Availability.class);
	private int index;
}
