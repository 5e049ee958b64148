package de.elvetec.deerberg_shopping_app.db;

/**
 * This is just an empty interface. The reason why is, that I want to allow access to Daos only
 * of this class. All other classes should have no access. To simulate this behaviour I oblige
 * outside access to provide a Dao specific token. Of course this token can be easily simulated. So
 * this is just as workaround to not allow others to use the dao by accident.
 * 
 */
public interface DaoVisibilityToken {


    
}
