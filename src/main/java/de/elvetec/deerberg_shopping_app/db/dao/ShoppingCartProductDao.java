/*
 * Data-access contract for shopping cart rows, each holding an external product ID and a quantity
 * under an Integer key. Rows can be found or removed by external ID or by key, and they can be
 * created, updated and counted.
 */
package de.elvetec.deerberg_shopping_app.db.dao;

import com.j256.ormlite.dao.Dao;

import de.elvetec.deerberg_shopping_app.db.entities.ShoppingCartProduct;

import java.sql.SQLException;
import java.util.List;

public interface ShoppingCartProductDao extends Dao<ShoppingCartProduct, Integer> {

    void removeAll() throws SQLException;


    void removeByExternalId(String extId) throws SQLException;


    void removeById(int id) throws SQLException;


    boolean isAdded(String extId) throws SQLException;


    void addNew(String extId, int quantity) throws SQLException;


    void update(int id, String externalId, int quantity) throws SQLException;


    List<ShoppingCartProduct> getByExternalId(String extId) throws SQLException;


    List<ShoppingCartProduct> getAll() throws SQLException;


    int getCount() throws SQLException;

}
