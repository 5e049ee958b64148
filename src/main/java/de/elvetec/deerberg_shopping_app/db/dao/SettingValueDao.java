package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.Dao;

import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;

/**
 * 
 * Just redeclare all methods (public and package protected) to make the DAO-interface better
 * readable. Also add explanation here or inside the implementation.
 * 
 */
public interface SettingValueDao extends Dao<SettingValue, Integer> {

}
