/*
 * ORMLite-backed ShoppingCartProductDao. Its creation method, addNew, adds a row only for external
 * IDs that are not yet present, while update edits a row found by its key. isAdded and addNew both
 * build on getByExternalId.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import de.elvetec.deerberg_shopping_app.db.entities.ShoppingCartProduct;

import java.sql.SQLException;
import java.util.List;

public class ShoppingCartProductDaoImpl extends BaseDaoImpl<ShoppingCartProduct, Integer>
        implements ShoppingCartProductDao {

    public ShoppingCartProductDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ShoppingCartProduct.class);
    }

    @Override
    public void removeAll() throws SQLException {
        DeleteBuilder<ShoppingCartProduct, Integer> db = this.deleteBuilder();
        this.delete(db.prepare());
    }

    @Override
    public void removeByExternalId(String extId) throws SQLException {
        DeleteBuilder<ShoppingCartProduct, Integer> db = this.deleteBuilder();
        // Removes every row with this external ID.
        db.where().eq("externalId", extId);
        this.delete(db.prepare());
    }

    @Override
    public void removeById(int id) throws SQLException {
        deleteById(id);
    }

    @Override
    public boolean isAdded(String extId) throws SQLException {
        List<ShoppingCartProduct> results = getByExternalId(extId);
        return !results.isEmpty();
    }

    @Override
    public void addNew(String extId, int quantity) throws SQLException {
        // An existing ID leaves the cart untouched, quantity included: addNew("A", 2) followed by
        // addNew("A", 5) keeps quantity 2, and only update changes it.
        if (!isAdded(extId)) {
            ShoppingCartProduct scp = new ShoppingCartProduct();
            scp.setExternalId(extId);
            scp.setQuantity(quantity);
            create(scp);
        }
    }

    @Override
    public void update(int id, String externalId, int quantity) throws SQLException {
        // A missing id makes the method return without any change. Both fields are overwritten,
        // with no check whether the new external ID already belongs to another row.
        ShoppingCartProduct product = this.queryForId(id);
        if (product != null) {
            product.setQuantity(quantity);
            product.setExternalId(externalId);
            // Resolves to the inherited update(T) overload, not a recursive call to this
            // three-argument method.
            update(product);
        }
    }

    @Override
    public List<ShoppingCartProduct> getByExternalId(String extId) throws SQLException {
        // Returns a list because nothing in this class stops two rows from sharing an external ID.
        return queryForEq("externalId", extId);
    }

    @Override
    public List<ShoppingCartProduct> getAll() throws SQLException {
        QueryBuilder<ShoppingCartProduct, Integer> qb = this.queryBuilder();
        return query(qb.prepare());
    }

    @Override
    public int getCount() throws SQLException {
        QueryBuilder<ShoppingCartProduct, Integer> qb = this.queryBuilder();
        qb.setCountOf(true);
        // The long count is narrowed to int, as in NotedDaoImpl.
        long countOf = countOf(qb.prepare());
        return (int) countOf;
    }
}
