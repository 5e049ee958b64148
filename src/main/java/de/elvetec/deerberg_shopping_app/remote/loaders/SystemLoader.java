/*
 * Singleton loader for system values. convertData only parses the JSON array into RemoteSystem
 * beans and stores nothing. getSettingsVersion asks for the value stored under the settings
 * version alias.
 */
package de.elvetec.deerberg_shopping_app.remote.loaders;

import android.content.Context;

import de.elvetec.deerberg_shopping_app.Constants;
import de.elvetec.deerberg_shopping_app.remote.beans.RemoteSystem;
import de.elvetec.deerberg_shopping_app.remote.request.Params;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Loads system values from the server, such as the settings version.
 */
public class SystemLoader extends BaseLoader<RemoteSystem[]> {

	private static SystemLoader instance;

	public static SystemLoader getInstance(Context context) {
		// Double-checked creation under the shared locker; later calls reuse the first caller's
		// context.
		if (instance == null) {
			synchronized(locker) {
				if (instance == null) {
					instance = new SystemLoader(context);
				}
			}
		}
		return instance;
	}

	protected SystemLoader(Context context) {
		super(context);
	}

	@Override
	protected RemoteSystem[] convertData(ObjectMapper objectMapper, String response) throws Exception {
		return objectMapper.readValue(response, RemoteSystem[].class);
	}

	public void getSettingsVersion(OnLoadListener<RemoteSystem[]> listener) {
		Params params = new Params();
		params.what = Constants.Remote.SYSTEM;
		params.get = Constants.Remote.GET_SETTINGS_VERSION;
		// When no request object is set, Params builds the body from value and mode, so the alias
		// is sent as the body's value property.
		params.value = Constants.Remote.Alias.SETTINGS_VERSION;
		super.loadData(params, listener);
	}
}
