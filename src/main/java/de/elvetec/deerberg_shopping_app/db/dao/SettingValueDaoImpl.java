/*
 * ORMLite DAO for SettingValue with only the inherited generic operations; its rows are also
 * removed by DatabaseHelper's trigger when their parent setting is deleted.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;

import java.sql.SQLException;

public class SettingValueDaoImpl extends BaseDaoImpl<SettingValue, Integer> implements
        SettingValueDao {

    public SettingValueDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, SettingValue.class);
    }

}
