/*
 * Package-private marker instance that SettingsUtils passes to getSettingDao to obtain the setting
 * DAO.
 */
package de.elvetec.deerberg_shopping_app.utils.settings;

import de.elvetec.deerberg_shopping_app.db.DaoVisibilityToken;

class SettingsDaoToken implements DaoVisibilityToken {
}
