/*
 * Opens the app's SQLite database through ORMLite, builds its five tables plus one trigger, and
 * hands out one lazily created DAO per entity. The Android framework calls onCreate when the
 * database file does not yet exist and onUpgrade when the stored schema number is lower than
 * DATABASE_VERSION. onUpgrade resets two preference values and rebuilds every table through
 * onCreate, so stored rows are lost. Each getter caches its DAO in a field on the first call and
 * returns that same instance afterwards, and all of them share this helper's connection source.
 */
package de.elvetec.deerberg_shopping_app.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.elvetec.deerberg_shopping_app.db.dao.CategoryDao;
import de.elvetec.deerberg_shopping_app.db.dao.CategoryDaoImpl;
import de.elvetec.deerberg_shopping_app.db.dao.NotedDao;
import de.elvetec.deerberg_shopping_app.db.dao.NotedDaoImpl;
import de.elvetec.deerberg_shopping_app.db.dao.SettingDao;
import de.elvetec.deerberg_shopping_app.db.dao.SettingDaoImpl;
import de.elvetec.deerberg_shopping_app.db.dao.SettingValueDao;
import de.elvetec.deerberg_shopping_app.db.dao.SettingValueDaoImpl;
import de.elvetec.deerberg_shopping_app.db.dao.ShoppingCartProductDao;
import de.elvetec.deerberg_shopping_app.db.dao.ShoppingCartProductDaoImpl;
import de.elvetec.deerberg_shopping_app.db.entities.Category;
import de.elvetec.deerberg_shopping_app.db.entities.Noted;
import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;
import de.elvetec.deerberg_shopping_app.db.entities.ShoppingCartProduct;
import de.elvetec.deerberg_shopping_app.utils.PreferencesUtils;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 
 * This implementation will provide accessing to needed DAOs. Instead of directly create a new DAO
 * instance it is intentially to instances should be cached because of the extensive resource
 * consumption in Android and this helper class has a uniq lifecycle through the life of the
 * application.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private final Logger logger = Logger.getLogger(DatabaseHelper.class);

    /**
     * Name of the database file. This name will be used, that the database will store in the
     * internal directory for the specific application.
     */
    private static final String DATABASE_NAME = "ShoppingAppdb";

    /**
     * Known schema versions.
     */
    public static final int V1 = 13;
    public static final int V2 = 16;
    public static final int V3 = 17;
    
    /**
     * The value handed to SQLiteOpenHelper; raising it, for example from V2 (16) to V3 (17), makes
     * onUpgrade drop and recreate all tables on existing installs.
     */
    public static final int DATABASE_VERSION = V3;

    /**
     * After each row deleted from setting, this trigger deletes the settingvalue rows whose
     * setting_id equals that row's id (old.id), so emptying setting also empties the matching
     * settingvalue rows.
     */
    private static final String CREATE_TRIGGER_SETTING_DELETE = "CREATE TRIGGER delete_setting_item"
            + " AFTER DELETE ON setting\n"
            + "BEGIN\n" 
            + "  DELETE FROM settingvalue WHERE setting_id=old.id;\n" 
            + "END;";


    /**
     * Cached DAO instances, null until their getter first runs; onUpgrade leaves them as they are.
     */
    private SettingDao settingDao;
    private SettingValueDao settingValueDao;
    private CategoryDao categoryDao;
    private NotedDao notedDao;
    private ShoppingCartProductDao shoppingCartProductDao;
    
    /**
     * Kept only so that onUpgrade can reach the default shared preferences.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // We use the default cursor factory. A more specialized version using better caching can be
        // done here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    /**
     * The trigger is created last, after both setting and settingvalue exist. An SQLException from
     * any step is logged and not rethrown, so the remaining steps in the block are skipped and the
     * caller sees no error.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Setting.class);
            TableUtils.createTable(connectionSource, SettingValue.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Noted.class);
            TableUtils.createTable(connectionSource, ShoppingCartProduct.class);
            // Trigger for deleting all sub-items of a setting if you delete the main setting item.
            db.execSQL(CREATE_TRIGGER_SETTING_DELETE);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * oldVersion is used only for logging: every upgrade, for example 13 to 17 or 16 to 17, takes
     * the same path. Preferences are reset first, then each table is dropped with ignoreErrors set
     * to true, so a missing table does not abort the chain. In SQLite, dropping setting also drops
     * its trigger, which lets onCreate create the trigger again without a name clash.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
        
        logger.debug("onUpgrade() from " + oldVersion + " to " + newVersion);

        try {
            SharedPreferences shPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            PreferencesUtils.saveFirstRun(shPrefs, true);
            PreferencesUtils.saveSettingsVersion(shPrefs, null);
            
            logger.info("Recreating database");
            TableUtils.dropTable(connectionSource, Setting.class, true);
            TableUtils.dropTable(connectionSource, SettingValue.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Noted.class, true);
            TableUtils.dropTable(connectionSource, ShoppingCartProduct.class, true);
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Unlike the other getters, this one demands a non-null DaoVisibilityToken and throws
     * IllegalAccessError otherwise; any non-null implementation passes. The DAO is built once and
     * reused on later calls.
     */
    public SettingDao getSettingDao(DaoVisibilityToken dvt) throws SQLException {
        if (dvt == null) {
            throw new IllegalAccessError("Do not use this method outside of UTIL class.");
        }
        if (settingDao == null) {
            settingDao = new SettingDaoImpl(getConnectionSource());
        }
        return settingDao;
    }

    /**
     * Same lazy pattern without a token: the first call constructs the DAO, which can throw
     * SQLException, and later calls return the cached instance.
     */
    public SettingValueDao getSettingValueDao() throws SQLException {
        if (settingValueDao == null) {
            settingValueDao = new SettingValueDaoImpl(getConnectionSource());
        }
        return settingValueDao;
    }

    public CategoryDao getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = new CategoryDaoImpl(getConnectionSource());
        }
        return categoryDao;
    }

    public NotedDao getNotedDao() throws SQLException {
        if (notedDao == null) {
            notedDao = new NotedDaoImpl(getConnectionSource());
        }
        return notedDao;
    }

    public ShoppingCartProductDao getShoppingCartProductDao() throws SQLException {
        if (shoppingCartProductDao == null) {
            shoppingCartProductDao = new ShoppingCartProductDaoImpl(getConnectionSource());
        }
        return shoppingCartProductDao;
    }

}
