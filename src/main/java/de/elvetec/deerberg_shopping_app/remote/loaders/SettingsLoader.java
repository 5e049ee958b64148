/*
 * Singleton loader that requests all settings from the server and replaces the local settings
 * tables with the answer. convertData parses the JSON, deletes every stored setting, then inserts
 * each setting followed by its values, so each value can point at a stored setting id. The base
 * loader runs the request; getAll builds the params and passes the listener on.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.Constants;
import de.elvetec.deerberg_shopping_app.db.DaoVisibilityToken;
import de.elvetec.deerberg_shopping_app.db.dao.SettingDao;
import de.elvetec.deerberg_shopping_app.db.dao.SettingValueDao;
import de.elvetec.deerberg_shopping_app.db.entities.Setting;
import de.elvetec.deerberg_shopping_app.db.entities.SettingValue;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteSetting;
import de.elvetec.deerberg_shopping_app.remote.request.Params;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Loads all settings and replaces the stored ones.
 */
public class SettingsLoader extends BaseLoader<Setting[]> {

	private static SettingsLoader instance;

	/**
	 * SettingsDaoToken belongs to the settings utils, so this loader shows its own token.
	 */
	private static final DaoVisibilityToken TOKEN = new DaoVisibilityToken() {
	};

	public static SettingsLoader getInstance(Context context) {
		// Double-checked creation under the shared locker. The first caller's context is kept, and
		// later calls ignore the context they pass.
		if (instance == null) {
			synchronized(locker) {
				if (instance == null) {
					instance = new SettingsLoader(context);
				}
			}
		}
		return instance;
	}

	protected SettingsLoader(Context context) {
		super(context);
	}

	/**
	 * Every value is stored as a SettingValue row, also a single one, so reads by index work.
	 */
	@Override
	protected Setting[] convertData(ObjectMapper objectMapper, String response) throws Exception {
		RemoteSetting[] remoteSettings = objectMapper.readValue(response, RemoteSetting[].class);
		SettingDao settingDao = getHelper().getSettingDao(TOKEN);
		SettingValueDao settingValueDao = getHelper().getSettingValueDao();
		// The trigger deletes the values together with their settings.
		settingDao.deleteAll();
		Setting[] settings = new Setting[remoteSettings.length];
		for (int i = 0; i < remoteSettings.length; i++) {
			settings[i] = RemoteSetting.toLocalSetting(remoteSettings[i]);
			// create fills the generated id into settings[i]. The values built next need that id
			// for their foreign key.
			settingDao.create(settings[i]);
			for (SettingValue value : RemoteSetting.toLocalValues(remoteSettings[i], settings[i])) {
				// Any exception thrown while creating rows propagates out of convertData to the
				// base loader.
				settingValueDao.create(value);
			}
		}
		// The returned settings are the stored objects, with their ids set.
		return settings;
	}

	public void getAll(OnLoadListener<Setting[]> listener) {
		Params params = new Params();
		// No value, mode or request object is set, so Params sends an empty body object for this
		// request.
		params.what = Constants.Remote.SETTINGS;
		params.get = Constants.Remote.GET_ALL_SETTINGS;
		super.loadData(params, listener);
	}
}
