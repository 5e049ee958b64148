/*
 * ORMLite DAO for Category rows: deleteAll clears the table, and queryForTop returns the root
 * categories sorted by their order column.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.elvetec.deerberg_shopping_app.db.entities.Category;

import java.sql.SQLException;
import java.util.List;

public class CategoryDaoImpl extends BaseDaoImpl<Category, Integer> implements CategoryDao {

    public CategoryDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Category.class);
    }

    /* (non-Javadoc)
     * @see de.elvetec.deerberg_shopping_app.db.dao.CategoryDao#deleteAll()
     */
    @Override
    public void deleteAll() throws SQLException {
        // A delete builder with no where clause matches every row, so the whole table is emptied.
        DeleteBuilder<Category, Integer> db = this.deleteBuilder();
        this.delete(db.prepare());
    }


    /* (non-Javadoc)
     * @see de.elvetec.deerberg_shopping_app.db.dao.CategoryDao#queryForTop()
     */
    @Override
    public List<Category> queryForTop() throws SQLException {
        // Rows with a null parent_id are returned in ascending order value; an empty table yields
        // an empty list.
        QueryBuilder<Category, Integer> qb = this.queryBuilder().orderBy("order", true);
        qb.where().isNull("parent_id");
        return query(qb.prepare());
    }
}
