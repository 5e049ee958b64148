package de.elvetec.deerberg_shopping_app.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import de.elvetec.deerberg_shopping_app.ui.fragments.SlideShowItemFragment;
import de.elvetec.deerberg_shopping_app.ui.settings.SlideShowItem;

import java.util.List;

/**
 * Base adapter for slider in main screen
 * 
 * @param <T>
 *          content type (should be an {@link SlideShowItem} data type)
 */
public class MainScreenPagerAdapter<T extends SlideShowItem> extends BasePagerAdapter<T>
{
    public MainScreenPagerAdapter(FragmentManager fm, List<T> content)
    {
        super(fm, content);
    }

    @Override
    public Fragment getItem(int position)
    {
        // One fragment is made per slide item. The state adapter may destroy pages and call this
        // again for the same position.
        return SlideShowItemFragment.newInstance(content.get(position));
    }
}
