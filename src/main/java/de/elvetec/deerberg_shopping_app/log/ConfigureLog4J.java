/*
 * Sets up log4j for an Android application through LogConfigurator and picks its outputs by
 * whether the app is debuggable.
 */
package de.elvetec.deerberg_shopping_app.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.File;

import org.apache.log4j.Level;

/**
 * Konfiguration des log4j Bibliotek.
 *
 */
public class ConfigureLog4J {

	/**
	 * Konfiguriert das Log-Bibliotek
	 */
	public static void configure(Application application) {
		final LogConfigurator logConfigurator = new LogConfigurator();
		// Log-Datei wird im externen Speicher abgelegt
		logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "shoppingapp.log");
		// The root logs from DEBUG up, while loggers under org.apache stay at ERROR.
		logConfigurator.setRootLevel(Level.DEBUG);
		logConfigurator.setLevel("org.apache", Level.ERROR);
		// A non-zero AND with FLAG_DEBUGGABLE means that bit is set in the flags mask.
		boolean isDebuggable = (0 != (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		if (isDebuggable) {
			logConfigurator.setUseFileAppender(true);
			logConfigurator.setUseLogCatAppender(true);
		} else {
			logConfigurator.setUseLogCatAppender(false);
			logConfigurator.setUseFileAppender(false);
		}
		// This call applies the settings, so it must come after every setter above.
		logConfigurator.configure();
	}
}
