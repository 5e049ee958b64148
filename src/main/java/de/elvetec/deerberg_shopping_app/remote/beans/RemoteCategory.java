/*
 * Converts a server category tree into Category entities and stores each one with the given
 * CategoryDao while walking the tree.
 */
package de.elvetec.deerberg_shopping_app.remote.beans;

import de.elvetec.deerberg_shopping_app.db.dao.CategoryDao;
import de.elvetec.deerberg_shopping_app.db.entities.Category;

import java.sql.SQLException;

public class RemoteCategory {

    public String id;
    public int order;
    public String name;
    public String image;

    public RemoteCategory[] child;


    private static final String TAG = RemoteCategory.class.getSimpleName();


    /**
     * Each category is saved with createOrUpdate before its children are visited, so a child is
     * stored after the parent it references. The walk is depth-first, and an SQLException stops it
     * with the earlier rows already written. Only the root of the converted tree is returned, and
     * null children are passed over by the null check of the recursive call.
     */
    public static Category toLocalCategory(RemoteCategory remoteCategory, Category parent, CategoryDao dao) throws SQLException {
        Category localCategory;
        if (remoteCategory == null) {
            localCategory = null;
        } else {
            localCategory = new Category();

            localCategory.setOrder(remoteCategory.order);
            localCategory.setName(remoteCategory.name);
            localCategory.setImage(remoteCategory.image);

            localCategory.setIdentifier(remoteCategory.id);
            localCategory.setParent(parent);

            dao.createOrUpdate(localCategory);

            if (remoteCategory.child != null && remoteCategory.child.length > 0) {
                for (int i = 0; i < remoteCategory.child.length; i++) {
                    toLocalCategory(remoteCategory.child[i], localCategory, dao);
                }
            }


        }
        return localCategory;
    }

}
