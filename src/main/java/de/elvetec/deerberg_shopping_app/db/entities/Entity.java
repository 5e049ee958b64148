/*
 * Contract for database entities: each exposes an integer identifier through getId.
 */
package de.elvetec.deerberg_shopping_app.db.entities;

/**
 * Datenbank-Entity
 *
 */
public interface Entity {
	public int getId();
}
