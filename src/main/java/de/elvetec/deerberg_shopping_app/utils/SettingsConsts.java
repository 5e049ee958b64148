package de.elvetec.deerberg_shopping_app.utils;

/**
 * Container of settings consts values.
 * 
 */
public class SettingsConsts {
	private SettingsConsts() {
		// do nothing
	}
	
	/**
	 * Action values are compared as exact strings, so spelling and case are part of each value.
	 */
	public static class ActionType {
		public static final String ACTION_CATEGORY = "category";
		public static final String ACTION_NESTED = "nested";
		public static final String ACTION_ECATALOG = "ecatalog";
		public static final String ACTION_URL ="url";

		/** action of leading to main screen */
		public static final String MAIN_SCREEN = "mainScreen";
		/** action of leading to filtered products */
		public static final String SHOP_ATTRIBUTE = "shopAttribute";
	}
}
