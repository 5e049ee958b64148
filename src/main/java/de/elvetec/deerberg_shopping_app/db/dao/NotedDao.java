/*
 * Data-access contract for Noted rows, addressed through their external ID strings rather than the
 * Integer key; getAll returns just those IDs and getCount the number of rows.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.Dao;

import de.elvetec.deerberg_shopping_app.db.entities.Noted;

import java.sql.SQLException;
import java.util.List;

public interface NotedDao extends Dao<Noted, Integer> {

    public void removeAll() throws SQLException;

    public void removeByExternalId(String externalId) throws SQLException;

    public boolean isNoted(String externalId) throws SQLException;

    public void noteByExternalId(String externalId) throws SQLException;

    /**
     * @return List of external IDs.
     * @throws SQLException
     */
    public List<String> getAll() throws SQLException;

    public int getCount() throws SQLException;

}
