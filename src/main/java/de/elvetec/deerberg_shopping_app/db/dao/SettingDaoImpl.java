/*
 * ORMLite DAO for Setting rows that adds a full-table delete and a lookup by alias.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.elvetec.deerberg_shopping_app.db.entities.Setting;

import java.sql.SQLException;

public class SettingDaoImpl extends BaseDaoImpl<Setting, Integer> implements SettingDao {

    public SettingDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Setting.class);
    }

    /* (non-Javadoc)
     * @see de.elvetec.deerberg_shopping_app.db.dao.SettingDao#deleteAll()
     */
    @Override
    public void deleteAll() throws SQLException {
        // Emptying setting fires the delete trigger from DatabaseHelper once per row, so the
        // settingvalue rows that point at these settings are deleted too.
        DeleteBuilder<Setting, Integer> db = this.deleteBuilder();
        this.delete(db.prepare());
    }

    /* (non-Javadoc)
     * @see de.elvetec.deerberg_shopping_app.db.dao.SettingDao#getByAlias(java.lang.String)
     */
    @Override
    public Setting getByAlias(String alias) throws SQLException {
        QueryBuilder<Setting, Integer> qb = this.queryBuilder();
        // The argument is lowercased before matching, so "Color" searches for "color" and a stored
        // alias must equal that lowercased form; a null alias throws NullPointerException.
        qb.where().eq("alias", alias.toLowerCase());
        return this.queryForFirst(qb.prepare());
    }

}
