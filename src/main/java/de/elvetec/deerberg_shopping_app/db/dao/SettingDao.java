package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.Dao;

import de.elvetec.deerberg_shopping_app.db.entities.Setting;

import java.sql.SQLException;

/**
 * 
 * Just redeclare all methods (public and package protected) to make the DAO-interface better
 * readable. Also add explanation here or inside the implementation.
 * 
 */
public interface SettingDao extends Dao<Setting, Integer> {

    /**
     * Deletes all entries.
     * 
     * @throws SQLException
     */
    void deleteAll() throws SQLException;

    /**
     * @param alias
     * @return The settings entry with the provided alias, or null if there is none.
     * @throws SQLException
     */
    Setting getByAlias(String alias) throws SQLException;

}
