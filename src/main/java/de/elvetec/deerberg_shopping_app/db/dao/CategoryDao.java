package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.Dao;

import de.elvetec.deerberg_shopping_app.db.entities.Category;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for Category rows with Integer ids. queryForTop returns the root categories sorted by their
 * order column.
 */
public interface CategoryDao extends Dao<Category, Integer> {

    /**
     * Deletes all entries.
     * 
     * @throws SQLException
     */
    void deleteAll() throws SQLException;


    /**
     * Querys for entries which have no parent_id.
     * 
     * @return
     * @throws SQLException
     */
    List<Category> queryForTop() throws SQLException;

}
