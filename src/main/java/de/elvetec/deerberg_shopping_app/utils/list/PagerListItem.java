package de.elvetec.deerberg_shopping_app.utils.list;

/**
 * Keys are compared with equals(), so an entry is removed only when its getKey() equals the given
 * key.
 */
public interface PagerListItem {

    /**
     * Method is supposed to return the reference object.
     * Be aware that the same Entry-Implementation class should
     * return the same referring object, mapped with a distinct id,
     * which is not changing on the runtime of your app.
     * The PagerList can only remove entries if their keys are equal (using equals() method).
     *
     * @return reference object
     */
    public Object getKey();

}
