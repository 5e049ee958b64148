/*
 * Gathers the app's fixed values into nested holder classes grouped by use: extra keys, preference
 * keys, remote method names and setting aliases, exception messages, database column names, a
 * splash image resource and counts of items per row. Every member is a static final value, so
 * nothing here holds changing state or needs calls in any order. Only the outer class has a
 * private constructor. The nested holders keep their default constructors.
 */
package de.elvetec.deerberg_shopping_app;

@SuppressWarnings("UtilityClass")
public class Constants {

    /**
     * Private so the outer class cannot be instantiated; the nested holder classes are not covered
     * by this.
     */
    private Constants() {
    }

    // Google Analytics key
    public static final String GOOGLE_ANALYTICS_KEY = "YOUR_GOOGLE_ANALYTICS_KEY";

    public static final String TAG = "ShoppingApp";

    public static final String PACKAGE = "de.elvetec.deerberg_shopping_app";

    /**
     * Concatenated from PACKAGE, giving "/Android/data/de.elvetec.deerberg_shopping_app/cache/".
     * It has both a leading and a trailing slash, so a file name can follow it with no extra
     * separator.
     */
    public static final String CACHE_DIR_NAME = "/Android/data/" + PACKAGE + "/cache/";

    public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";

    /**
     * Key strings for extras. Changing a value changes the name under which data is written and
     * read, so writers and readers must both use these constants.
     */
    public static class Extra {

        public static final String IS_CATALOG = "isCatalog";

        public static final String ITEM_INDEX = "itemIndex";

        public static final String IMAGES = "images";

        public static final String VIDEO_URL = "videoUrl";

        public static final String PRODUCT_ID = "productId";

        public static final String PRODUCT_GROUP_ID = "productGroupId";

        public static final String SEARCH = "search";

        public static final String NESTED_IDENTIFIER = "nestedIdentifier";

        /**
         * The constant name is singular but the key string is the plural "filters".
         */
        public static final String FILTER = "filters";

        public static final String TITLE = "title";
    }

    /**
     * Key names for stored preferences. Renaming a value leaves data saved under the old key
     * unreachable through these constants.
     */
    public static class Preferences {

        public static final String FIRST_RUN = "firstRun";

        public static final String APPLICATION_LOCALE = "applicationLocale";

        /**
         * Same constant name as Remote.SETTINGS_VERSION but a different string: this one is
         * "settingsVersion", while the remote one is "SettingsVersion" with a capital S.
         */
        public static final String SETTINGS_VERSION = "settingsVersion";
    }

    /**
     * The first three entries hold short section words, the GET_ entries hold method names, and
     * Alias holds dotted setting keys.
     */
    public static class Remote {

        public static final String SETTINGS = "settings";

        public static final String DATA = "data";

        public static final String SYSTEM = "system";

        public static final String GET_ALL_SETTINGS = "getAllSettings";

        public static final String GET_SETTINGS_BY_ALIAS = "getSettingsByAlias";

        public static final String GET_ALL_CATEGORIES = "getAllCategories";

        public static final String GET_ARTICLES_IN_GROUP_BY_ARTICLE_ID = "getArticlesInGroupByArticleId";

        public static final String GET_FILTERS = "getFilters";

        public static final String GET_ARTICLES_BY_GROUP_ID = "getArticlesByGroupId";

        public static final String GET_ARTICLES_BY_FILTERS = "getArticlesByFilters";

        public static final String GET_ARTICLES_BY_IDS = "getArticlesByIds";

        public static final String GET_ARTICLE_BY_ID = "getArticleById";

        /**
         * Name and value differ: GET_SETTINGS_VERSION holds "getSystemValue", so search for that
         * string when tracing how the settings version is fetched.
         */
        public static final String GET_SETTINGS_VERSION = "getSystemValue";

        public static final String GET_ARTICLES_RECOMMENDATION = "getRecommendationArticles";

        /**
         * Each value is a dotted path. For example, "ShoppingCartScreen.components.checkoutButton"
         * reads as screen, then components, then component, and some keys add a property segment
         * after that.
         */
        public static class Alias {

            public static final String BASE_URL_IMAGES = "Base.url.images";

            public static final String BASE_URL_WEB_SHOP = "Base.url.webshop";

            public static final String BASE_URL_DATA_FEED = "Base.url.datafeed";

            public static final String BUY_SUCCESS_URL = "Base.url.successPurchase";

            /**
             * All four Facebook entries sit under "Errors.facebook", including success outcomes
             * such as fbAuthSuccess and fbPublished.
             */
            public static final String FB_AUTH_FAIL = "Errors.facebook.fbAuthFail";

            public static final String FB_AUTH_SUCCESS = "Errors.facebook.fbAuthSuccess";

            public static final String FB_PUBLISHED = "Errors.facebook.fbPublished";

            public static final String FB_PUBLISHING_FAILED = "Errors.facebook.fbPublishingFailed";

            public static final String BASE_CURRENCY = "Application.components.text.currency";

            public static final String ERROR_PRODUCT_EMPTY_RESULT = "Errors.productEmptyResult";

            public static final String ERROR_CANT_RECOGNIZE_RESPONSE = "Errors.cantRecognizeResponse";

            public static final String ERROR_NO_NEW_FILTER_PASSED = "Errors.noNewFiltersPassed";

            public static final String ERROR_NO_HTML_FOR_PAGER = "Errors.noHtmlForPagerView";

            public static final String NESTED_PAGES_IDENTIFIERS = "NestedPages.identifiers";

            public static final String NESTED_PAGES_URLS = "NestedPages.urls";

            public static final String SHOPPINGCART_CHECKOUT_BUTTON = "ShoppingCartScreen.components.checkoutButton";

            /**
             * Extends the checkout button key above with ".filterColor" as a child segment.
             */
            public static final String SHOPPINGCART_CHECKOUT_BUTTON_FILTER_COLOR = "ShoppingCartScreen.components.checkoutButton.filterColor";

            public static final String SHOPPINGCART_COUNT_TEXT = "ShoppingCartScreen.components.articlesAmountComponent.text";

            public static final String SHOPPINGCART_COST_COMPONENT_PRICE = "ShoppingCartScreen.components.costComponent.price";

            public static final String SHOPPINGCART_COST_COMPONENT_SALEPRICE = "ShoppingCartScreen.components.costComponent.saleprice";

            public static final String SHOPPINGCART_COST_COMPONENT_BOTTOM_TEXT = "ShoppingCartScreen.components.costComponent.bottomText";

            public static final String SHOPPINGCART_EMPTY_VIEW_TEXT = "ShoppingCartScreen.components.emptyShoppingCartComponent.text";

            public static final String SHOPPINGCART_CONTINUE_CHECKOUT_DIALOG_TEXT_MAIN = "ShoppingCartScreen.components.continueCheckoutDialog.mainText";

            public static final String SHOPPINGCART_CONTINUE_CHECKOUT_DIALOG_TEXT_CANCEL = "ShoppingCartScreen.components.continueCheckoutDialog.cancelText";

            public static final String SHOPPINGCART_CONTINUE_CHECKOUT_DIALOG_TEXT_OK = "ShoppingCartScreen.components.continueCheckoutDialog.okText";

            public static final String SHOPPINGCART_FREE_FIELD_COMPONENT = "ShoppingCartScreen.components.freeFieldComponent";

            /**
             * Both this key and the next extend SHOPPINGCART_FREE_FIELD_COMPONENT, one with
             * ".actionType" and one with ".nestedIdentifier".
             */
            public static final String SHOPPINGCART_FREE_FIELD_COMPONENT_ACTION_TYPE = "ShoppingCartScreen.components.freeFieldComponent.actionType";

            public static final String SHOPPINGCART_FREE_FIELD_COMPONENT_NESTED_ID = "ShoppingCartScreen.components.freeFieldComponent.nestedIdentifier";

            public static final String PRODUCTOVERVIEWSCREEN_COUNTLABEL_TEXT = "ProductOverviewScreen.components.resultsCountLabel.text";

            public static final String PRODUCTOVERVIEWSCREEN_COUNTLABEL_VISIBLE = "ProductOverviewScreen.components.resultsCountLabel.visible";

            public static final String PRODUCTOVERVIEWSCREEN_HIDEBUTTON_HIDE_TEXT = "ProductOverviewScreen.components.hideFilterButton.text.hide";

            public static final String PRODUCTOVERVIEWSCREEN_HIDEBUTTON_SHOW_TEXT = "ProductOverviewScreen.components.hideFilterButton.text.show";

            public static final String PRODUCTOVERVIEWSCREEN_FILTER_BACK_TEXT = "ProductOverviewScreen.components.filter.text.back";

            public static final String PRODUCTOVERVIEWSCREEN_FILTER_ALL_TEXT = "ProductOverviewScreen.components.filter.text.all";

            public static final String PRODUCTOVERVIEWSCREEN_EMPTY_VIEW_TEXT = "ProductOverviewScreen.components.emptyProductOverviewComponent.text";

            /**
             * Three texts for one dialog (title, message and button), each under
             * "Errors.ExternalStorageUnavailable.dialog".
             */
            public static final String ERROR_SDCARD_DIALOG_TITLE = "Errors.ExternalStorageUnavailable.dialog.title.text";

            public static final String ERROR_SDCARD_DIALOG_MESSAGE = "Errors.ExternalStorageUnavailable.dialog.message.text";

            public static final String ERROR_SDCARD_DIALOG_BTN = "Errors.ExternalStorageUnavailable.dialog.btn.text";

            public static final String SETTINGS_VERSION = "SettingsVersion";

            public static final String NOTEPAD_EMPTY_VIEW_TEXT = "NotepadScreen.components.emptyNotepadComponent.text";

            public static final String NOTEPAD_DELETE_PRODUCT_IMAGE = "NotepadScreen.components.deleteProductButton.image";

            /**
             * The splash keys are siblings under "SplashScreen.animation": a picture, a type,
             * slideshow images with their delay, and a video.
             */
            public static final String SPLASHSCREEN_IMAGE = "SplashScreen.animation.pic";

            public static final String SPLASHSCREEN_MODE = "SplashScreen.animation.type";

            public static final String SPLASHSCREEN_SLIDES = "SplashScreen.animation.slideshow.images";

            public static final String SPLASHSCREEN_SLIDES_DELAY = "SplashScreen.animation.slideshow.delay";

            public static final String SPLASHSCREEN_VIDEO = "SplashScreen.animation.video";

            public static final String VIDEOSCREEN_VIDEO = "VideoScreen.video";

            public static final String VIDEOSCREEN_WATERMARK = "VideoScreen.watermark";

            /**
             * The button keys that follow each add one property segment to
             * "VideoScreen.components.buttons": x and y positions, texts, images, action types,
             * text styles, sizes, colors and shop attributes.
             */
            public static final String VIDEOSCREEN_BUTTONS = "VideoScreen.components.buttons";

            public static final String VIDEOSCREEN_BUTTONS_X = "VideoScreen.components.buttons.xPositions";

            public static final String VIDEOSCREEN_BUTTONS_Y = "VideoScreen.components.buttons.yPositions";

            public static final String VIDEOSCREEN_TEXTS = "VideoScreen.components.buttons.texts";

            public static final String VIDEOSCREEN_IMAGES = "VideoScreen.components.buttons.images";

            public static final String VIDEOSCREEN_ACTION_TYPES = "VideoScreen.components.buttons.actionTypes";

            public static final String VIDEOSCREEN_TEXT_STYLES = "VideoScreen.components.buttons.textStyles";

            public static final String VIDEOSCREEN_TEXT_SIZES = "VideoScreen.components.buttons.textSizes";

            public static final String VIDEOSCREEN_TEXT_COLORS = "VideoScreen.components.buttons.textColors";

            public static final String VIDEOSCREEN_SHOP_ATTRIBUTES = "VideoScreen.components.buttons.shopAttributes";

            /**
             * The constant names read SLIDINIOPTIONS while the key segment is "slideInOptions";
             * code using these constants gets the value shown here.
             */
            public static final String VIDEOSCREEN_SLIDINIOPTIONS_SLIDETIME = "VideoScreen.slideInOptions.slidetime";

            public static final String VIDEOSCREEN_SLIDINIOPTIONS_STARTTIME = "VideoScreen.slideInOptions.starttime";
        }
    }

    /**
     * Fixed English message texts, separate from the Alias entries under "Errors", which are
     * setting keys.
     */
    public static class Exceptions {

        public static final String NULL_CONTENT = "Content can't be null";

        public static final String LIST_VIEW_ANDROID_ID = "Content view must include android.R.id.list";

        /**
         * The text quotes the parameter names 'what' and 'get' literally.
         */
        public static final String PARAMS_ILLEGAL_STATE = "You must specify 'what' & 'get' params first!";

        public static final String CANT_RECOGNIZE_RESPONSE = "Can't recognize server response!";

        public static final String PRODUCT_EMPTY_RESULT = "Response from server is empty!";

        public static final String WRONG_ARGUMENTS = "Wrong arguments were passed";

        /**
         * This and the next two messages cover one expected setting type each: string, int and
         * array.
         */
        public static final String SETTING_ILLEGAL_STATE_TEXT = "There is not string value in the setting!";

        public static final String SETTING_ILLEGAL_STATE_NUMBER = "There is not int value in the setting!";

        public static final String SETTING_ILLEGAL_STATE_ARRAY = "There is not array value in the setting!";

    }

    /**
     * Column names are mixed in style. ID, ALIAS and PARENT_ID are lower or snake case, while
     * EXTERNAL_ID is camelCase "externalId", so each must be copied exactly as written.
     */
    public static class DB {

        public static class Column {

            public static final String ID = "id";

            public static final String ALIAS = "alias";

            public static final String PARENT_ID = "parent_id";

            public static final String EXTERNAL_ID = "externalId";
        }
    }

    public static class SplashScreen {

        /*
        Resource ID of the Splash Screen image
         */
        public static final int IMAGE_RES_ID = de.elvetec.deerberg_shopping_app.R.drawable.splash_screen_image;
    }

    public static class ProductOverviewScreen {

        /**
         * At most 5 items per row on tablets and 2 on phones.
         */
        public static final int MAX_IN_LINE_TABLET = 5;
        public static final int MAX_IN_LINE_PHONE = 2;

    }

    public static class NotepadScreen {

        public static final int MAX_IN_LINE_TABLET = 5;
        /**
         * Same tablet limit as the product overview, but only 1 item per row on phones.
         */
        public static final int MAX_IN_LINE_PHONE = 1;

    }
}
