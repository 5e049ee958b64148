/*
 * Shows a paged product overview that can be narrowed by a search string and by one selected
 * filter id per filter slot, using a pager on tablets and a sliding list with a collapsible filter
 * header on phones. When the adapter asks for a page, onNeedLoadPage requests it from
 * FilterArticleLoader, and the listener callbacks hand the products to the adapter and rebuild the
 * filter header whenever the request also asked for filters. The filters array and needLoadFilters
 * are shared between the UI handlers and those callbacks: a change of search or filter clears the
 * adapter and sets needLoadFilters, so the next page request also fetches fresh filters. Pages are
 * tracked in loadStarted from the loader's start callback until it completes, fails or is
 * cancelled.
 */
package de.elvetec.deerberg_shopping_app.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;

import de.elvetec.deerberg_shopping_app.Constants;
import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.exception.settings.MisconfigurationException;
import de.elvetec.deerberg_shopping_app.local.beans.Filter;
import de.elvetec.deerberg_shopping_app.local.beans.PairFilterArticle;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.remote.loaders.BaseLoader;
import de.elvetec.deerberg_shopping_app.remote.loaders.FilterArticleLoader;
import de.elvetec.deerberg_shopping_app.remote.request.Params;
import de.elvetec.deerberg_shopping_app.remote.request.RequestArticlesByFiltersAndSearch;
import de.elvetec.deerberg_shopping_app.ui.BasePager;
import de.elvetec.deerberg_shopping_app.ui.BetterListView;
import de.elvetec.deerberg_shopping_app.ui.DropDownSlider;
import de.elvetec.deerberg_shopping_app.ui.HideShowAnimation;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductAggregatorAdapter;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductOverviewListAdapter;
import de.elvetec.deerberg_shopping_app.ui.adapters.ProductOverviewPagerAdapter;
import de.elvetec.deerberg_shopping_app.ui.popup.FilterPopup;
import de.elvetec.deerberg_shopping_app.utils.MediaUtils;
import de.elvetec.deerberg_shopping_app.utils.NetworkUtils;
import de.elvetec.deerberg_shopping_app.utils.settings.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.log4j.Logger;

@EActivity(R.layout.activity_product_overview)
public class ProductOverviewActivity extends BaseActivity implements ProductAggregatorAdapter.OnNeedLoadPageListener {

	/**
	 * Used to log settings that cannot be read.
	 */
	private final Logger logger = Logger.getLogger(ProductOverviewActivity.class);

	@ViewById(R.id.filter_hide_button)		protected TextView filterHideButton;
											/**
											 * Built in init only on phones, so it stays null on
											 * tablets.
											 */
											private DropDownSlider slider;
	@ViewById(R.id.product_overview_list)	protected BetterListView list;
	@ViewById(R.id.empty_view)				protected LinearLayout emptyView;
	@ViewById(R.id.product_overview_pager)	protected BasePager pager;
	@ViewById(R.id.filter_container)		protected LinearLayout filterContainer;
	@ViewById(R.id.filters)					protected RelativeLayout filterLayout;

	/**
	 * Holds one selected filter id per filter slot, with null meaning that slot is not narrowed;
	 * its length is resized to match the filters the server sends.
	 */
	@Extra("filters")						protected String[] filters;
	@Extra("search")						protected String searchStr;
	/**
	 * Either the pager adapter or the list adapter, chosen in init; it stays null if neither
	 * matching view exists.
	 */
	private ProductAggregatorAdapter adapter;
	private String settingCountText;
	private String settingAllText;
	private String settingBackText;
	private boolean settingCountVisible;
	private String settingHideButtonText;
	private String settingShowButtonText;
	/**
	 * One button per filter slot, rebuilt with the header; the index matches the slot in filters.
	 */
	private LinearLayout[] filterButtons;
	/**
	 * Kept so searchOrFiltersChanged can show a placeholder count while reloading.
	 */
	private TextView resultLabel;
	/**
	 * Page index whose load was postponed for lack of a connection, or -1 when none is pending.
	 */
	private int indexOnDialogStarted = -1;
	/**
	 * When true, the next page request also asks the server for the filter list.
	 */
	private boolean needLoadFilters = true;
	/**
	 * Zero-based indexes of page requests that are in flight, used to avoid requesting the same
	 * page twice.
	 */
	private volatile List<Integer> loadStarted = new ArrayList<Integer>(3);
	private HideShowAnimation animation;
	/**
	 * Items per row; a page holds two rows, so maxInLine * 2 items are requested at a time.
	 */
	private int maxInLine;

	/**
	 * The two dialog ids tell onTryInternet why the no-connection dialog was shown.
	 */
	private static final int DIALOG_ID_PRODUCT = 0;
	private static final int DIALOG_ID_NOTIFY = 1;
	
	private static final int FILTER_INDENT = 20;
	private String noHtmlForEmptyPagerView;
	private static final char COLON = ':';
	private String noNewFiltersPassed;

	/**
	 * Translates each loader event back to a zero-based page index, because requests are sent with
	 * start = pageIndex + 1; page 0 is requested with start 1.
	 */
	private final BaseLoader.OnLoadListener<PairFilterArticle> onFilterArticleLoadListener = new BaseLoader.OnLoadListener<PairFilterArticle>() {

		@Override
		public void onLoadStart(Params params) {
			RequestArticlesByFiltersAndSearch r = (RequestArticlesByFiltersAndSearch) params.requestObject;
			int pageIndex = r.start - 1;
			if(!loadStarted.contains(pageIndex))
				loadStarted.add(pageIndex);
		}

		@Override
		public void onLoadingFailed(Params params, String reason) {
			RequestArticlesByFiltersAndSearch r = (RequestArticlesByFiltersAndSearch) params.requestObject;
			int pageIndex = r.start - 1;
			// The Integer cast makes remove() drop the matching value instead of the element at
			// that position.
			if(loadStarted.contains(pageIndex)) 
				loadStarted.remove((Integer)pageIndex);
			// A failed page is still handed to the adapter as an empty page, with -1 for the total
			// count, so the page does not stay pending.
			// The filters of a failed first page are asked for again with the next request.
			needLoadFilters |= r.visibleFilters;
			refreshProductViews(null, pageIndex, -1);
			showAlert(getString(R.string.internal_server_error));
		}

		@Override
		public void onLoadingComplete(Params params, PairFilterArticle loadedData) {
			RequestArticlesByFiltersAndSearch r = (RequestArticlesByFiltersAndSearch) params.requestObject;
			int pageIndex = r.start - 1;
			if(r.visibleFilters) {
				// Resizes filters to the number of filters the server returned, keeping existing
				// ids at the same positions and padding with null; for example ["a"] with 3
				// returned filters becomes ["a", null, null], and extra old slots are dropped.
				if(filters.length != loadedData.getFilters().length) {
					String[] tmpFilters = new String[loadedData.getFilters().length];
					for(int i=0;i<loadedData.getFilters().length;i++) {
						tmpFilters[i] = i<filters.length ? filters[i] : null;
					}
					filters = tmpFilters;
				}
				// Rebuilding the header also replaces filters with the ids resolved against the
				// new filter trees.
				refreshHeaderView(loadedData.getFilters(), loadedData.getCountArticles());
			}
			if(loadStarted.contains(pageIndex)) 
				loadStarted.remove((Integer)pageIndex);
			refreshProductViews(loadedData.getArticle(), pageIndex, loadedData.getCountArticles());
		}

		@Override
		public void onLoadingCancelled(Params params) {
			RequestArticlesByFiltersAndSearch r = (RequestArticlesByFiltersAndSearch) params.requestObject;
			int pageIndex = r.start - 1;
			if(loadStarted.contains(pageIndex)) 
				loadStarted.remove((Integer)pageIndex);
			needLoadFilters |= r.visibleFilters;
			refreshProductViews(null, pageIndex, -1);
		}
	};

	/**
	 * Runs once the annotated views are bound, picks the tablet or phone layout and reads the
	 * display texts from the settings.
	 */
	@AfterViews
	void init() {
		maxInLine = isTablet ? Constants.ProductOverviewScreen.MAX_IN_LINE_TABLET : Constants.ProductOverviewScreen.MAX_IN_LINE_PHONE;
		//If empty -> default
		if(filters == null || filters.length == 0) 
			filters = new String[] {null}; 
		if(searchStr!=null && searchStr.length()==0)
			searchStr = null;

		// If any setting is missing, the texts after it stay null and the count label is hidden.
		try {
			settingCountVisible = SettingsUtils.getNumberByAlias("ProductOverviewScreen.components.resultsCountLabel.visible") != 0;
			settingAllText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.filter.text.all");
			settingBackText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.filter.text.back");
			settingCountText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.resultsCountLabel.text");
			settingHideButtonText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.hideFilterButton.text.hide");
			settingShowButtonText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.hideFilterButton.text.show");
			noNewFiltersPassed = SettingsUtils.getStringByAlias("Errors.noNewFiltersPassed");
		} catch (MisconfigurationException e) {
			showAlert(e.getMessage());
			logger.error(e.getMessage(), e);
			settingCountVisible = false;
		}		
		// On a tablet the pager drives page loading; on a phone the list with a sliding filter
		// header does.
		if(isTablet && pager!=null) {
			ProductOverviewPagerAdapter pagerAdapter = new ProductOverviewPagerAdapter(this, getSupportFragmentManager(), maxInLine);
			pager.init(pagerAdapter, true, false);
			pager.addButtonsBottomPadding(6);
			adapter = pagerAdapter;
		}
		else if(!isTablet && list!=null) {
			//Slider init
			slider = new DropDownSlider(filterContainer);
			animation = new HideShowAnimation(slider);
			slider.addOnSlideListener(new DropDownSlider.OnSlideListener() {

				@Override
				public void onSlide(DropDownSlider dropDownSlider, float f) {
					// Any slide offset other than zero shows the "show" text, otherwise the "hide"
					// text.
					filterHideButton.setText(f != 0.0f ? settingShowButtonText : settingHideButtonText);
				}
			});
			filterHideButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(animation != null && filterContainer != null) {
						animation.refreshHideShowMode();
						filterContainer.startAnimation(animation);
					}
				}
			});
			// Stops the list's own sliding while the header animates and resumes it afterwards, so
			// the two do not move the header at once.
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					list.stopSlide();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					list.startSlide();
				}
			});
			list.setAnimation(animation);
			list.setSlider(slider);
			ProductOverviewListAdapter listAdapter = new ProductOverviewListAdapter(this, maxInLine);
			list.setAdapter(listAdapter);
			adapter = listAdapter;
		}
		if(adapter!=null) {
			adapter.setOnNeedLoadPageListener(this);
		}
		try {
			// Read before the next block because its catch uses this text as the log and alert
			// message.
			noHtmlForEmptyPagerView = SettingsUtils.getStringByAlias("Errors.noHtmlForPagerView");
		} catch (MisconfigurationException e) {
			logger.error(e.getMessage(), e);
		}
		try {
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setTitle("");
			String emptyText = SettingsUtils.getStringByAlias("ProductOverviewScreen.components.emptyProductOverviewComponent.text");
			if(!TextUtils.isEmpty(emptyText)) {
				TextView tv = (TextView) emptyView.findViewById(R.id.empty_text);
				tv.setText(Html.fromHtml(emptyText));
			}
		} catch (MisconfigurationException e) {
			logger.error(noHtmlForEmptyPagerView, e);
			showAlert(noHtmlForEmptyPagerView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			if(adapter!=null) 
				adapter.notifyDataSetChanged();
		} else {
			if (indexOnDialogStarted >= 0)
				showNoInternetAlert(DIALOG_ID_NOTIFY, null);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean res = super.onCreateOptionsMenu(menu);
		// Restores the search passed in the intent into the search field without focusing it.
		if(searchStr!=null) {
			optionsMenuManager.showSearch(searchStr, false);
			optionsMenuManager.clearSearchFocus();
		}
		optionsMenuManager.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				if(query!=null && query.length()==0)
					query = null;
				// The comparison ignores case, so changing "Shoes" to "shoes" causes no reload;
				// clearing the search only counts as a change if a search was active.
				boolean changed = (query==null && searchStr!=null) || (query!=null && !query.equalsIgnoreCase(searchStr));
				if(changed) {
					searchStr = query;
					// A new search resets every filter slot to unfiltered.
					for(int i=0;i<filters.length;i++){
						filters[i] = null;
					}
					getSupportActionBar().setTitle(searchStr);
					searchOrFiltersChanged();
				}
				// Returning the flag leaves unchanged submissions to the search view's default
				// handling.
				return changed;
			}

			@Override
			public boolean onQueryTextChange(String query) {
				return false;
			}
		});
		optionsMenuManager.setOnSearchCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// Closing the search only reloads when a search was active.
				if(searchStr!=null) {
					searchStr = null;
					for(int i=0;i<filters.length;i++){
						filters[i] = null;
					}
					getSupportActionBar().setTitle("");
					searchOrFiltersChanged();
				}
				return true;
			}
		});
		return res;
	}

	/**
	 * The annotation runs this on the UI thread, so loader callbacks can call it directly. A null
	 * page becomes an empty array, so a failed or cancelled page is still handed to the adapter.
	 */
	@UiThread
	protected void refreshProductViews(Product[] products, int pageIndex, int totalCount) {
		if(products==null)
			products = new Product[0];
		adapter.addContent(products, pageIndex, totalCount);
		// The empty view follows the adapter's overall item count, not just this page.
		refreshEmptyView(adapter.getCount()==0);
	}

	@UiThread
	protected void refreshHeaderView(Filter[] newFilters, int countArticles) {
		if(newFilters == null)
			showToast(noNewFiltersPassed);
		else {
			filterContainer.removeAllViews();
			// Tablets lay the filters and then the count side by side with equal widths; phones
			// stack the count first and then the filters with equal heights.
			if(isTablet) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				lp.setMargins(FILTER_INDENT, FILTER_INDENT, FILTER_INDENT, FILTER_INDENT);
				addFilterViews(lp, newFilters);
				addCountView(lp, countArticles);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
				lp.setMargins(FILTER_INDENT, (FILTER_INDENT/3), FILTER_INDENT, (FILTER_INDENT/3));
				addCountView(lp, countArticles);
				addFilterViews(lp, newFilters);
				RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) filterHideButton.getLayoutParams();
				llp.setMargins(FILTER_INDENT, FILTER_INDENT, FILTER_INDENT, FILTER_INDENT);
				filterHideButton.setLayoutParams(llp);
				// The hide button is only usable when at least one filter exists.
				if(newFilters.length > 0)
					filterHideButton.setEnabled(true);
				else 
					filterHideButton.setEnabled(false);
				filterHideButton.setVisibility(View.VISIBLE);
				filterHideButton.setText(filterContainer.getVisibility() == View.GONE ? settingShowButtonText : settingHideButtonText);
				slider.measureView();
				// Measuring with unspecified specs gives the header's full natural height, which
				// bounds how far the list can slide it.
				filterLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				list.setMaxHeaderHeight(filterLayout.getMeasuredHeight());
				((ProductOverviewListAdapter) adapter).setHeightParams(list.getHeight(), filterLayout.getMeasuredHeight() - filterContainer.getMeasuredHeight());
			}
		}
	}

	/**
	 * On a tablet the count box is always added, but it is invisible when the setting is off, so
	 * it still takes its share of the row.
	 */
	private void addCountView(LinearLayout.LayoutParams lp, int countArticles) {
		if(settingCountVisible || isTablet) {
			LinearLayout comp = (LinearLayout) getLayoutInflater().inflate(R.layout.component_filter, filterContainer, false);
			comp.setLayoutParams(lp);
			TextView title = (TextView) comp.findViewById(R.id.filter_title);
			TextView name = (TextView) comp.findViewById(R.id.filter_button_text);
			LinearLayout filterButton = (LinearLayout) comp.findViewById(R.id.filter_button);
			ImageView imageView = (ImageView) comp.findViewById(R.id.filter_button_image);
			imageView.setVisibility(View.GONE);
			filterButton.setBackgroundResource(R.drawable.bg_count_result);
			title.setVisibility(View.INVISIBLE);
			name.setText(countArticles + " " + settingCountText);
			name.setGravity(Gravity.CENTER);
			comp.setVisibility(!settingCountVisible ? View.INVISIBLE : View.VISIBLE);
			filterContainer.addView(comp);
			resultLabel = name;
		}
	}

	/**
	 * Builds one button per filter and replaces filters with the ids actually found: slot i gets
	 * whichever stored id appears anywhere in filter i's tree, or null if none does.
	 */
	private void addFilterViews(LinearLayout.LayoutParams lp, final Filter [] newFilters) {
		filterButtons = new LinearLayout[newFilters.length];
		String[] newFilterIds = new String[newFilters.length];
		for(int i=0;i<newFilters.length;i++) {
			final int num = i;
			final Filter f = newFilters[i];
			// An unmatched slot shows the "all" text and no image.
			Filter iCurrFilter = filters == null ? null : findFromChildrenById(f, filters);
			newFilterIds[i] = iCurrFilter==null?null:iCurrFilter.getId();
			LinearLayout comp = (LinearLayout) getLayoutInflater().inflate(R.layout.component_filter, filterContainer, false);
			comp.setLayoutParams(lp);
			TextView title = (TextView) comp.findViewById(R.id.filter_title);
			LinearLayout filterButton = (LinearLayout) comp.findViewById(R.id.filter_button);
			TextView name = (TextView) comp.findViewById(R.id.filter_button_text);
			ImageView imageView = (ImageView) comp.findViewById(R.id.filter_button_image);
			title.setText(f.getName() + COLON);
			name.setText(iCurrFilter==null? settingAllText : iCurrFilter.getName());
			// The first filter's current choice also becomes the action bar title.
			if(i == 0)
				getSupportActionBar().setTitle(name.getText());
			if(iCurrFilter != null && "2".equalsIgnoreCase(iCurrFilter.getRootId()) && iCurrFilter.getImage() !=null) {
				MediaUtils.setFilterViewImage(imageView, iCurrFilter.getImage());
			} else {
				imageView.setVisibility(View.GONE);
			}
			// A filter without children has nothing to pick, so its button is disabled.
			if(f.getChildren()==null || f.getChildren().isEmpty()) 
				filterButton.setEnabled(false);
			else {
				// Copied to a final local so the click listener can use it.
				final Filter currentFilter = iCurrFilter;
				filterButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showPopup(v, f.getChildren(), currentFilter, f.getName(), num);
					}
				});
			}
			filterButtons[i] = filterButton;
			filterContainer.addView(comp);
		}
		// After this, filters has exactly one slot per new filter.
		filters = newFilterIds;
	}

	private void showPopup(View v, List<Filter> children, Filter currentFilter, String name, final int num) {
		FilterPopup popup = new FilterPopup(v, children, name, settingAllText, settingBackText);
		popup.setCurrentFilter(currentFilter);
		popup.setOnFilterSelectedListener(new FilterPopup.OnFilterSelectedListener() {

			@Override
			public void onFilterSelected(Filter f) {
				// A null choice or one without an id means "all" and is stored as null.
				String newFilterId = f != null && f.getId() != null ? f.getId() : null;
				// Picking the value that is already selected does nothing and triggers no reload.
				if((filters[num] == null && newFilterId == null) || (filters[num] != null && filters[num].equals(newFilterId)))
					return;
				filters[num] = newFilterId;
				// The reload starts before the button label is updated, so the new label shows
				// while the buttons are disabled.
				searchOrFiltersChanged();
				if(filterButtons != null && filterButtons.length > num) {
					TextView tv = (TextView) filterButtons[num].findViewById(R.id.filter_button_text);
					if(tv != null) {
						tv.setText(f != null && f.getId() != null ? f.getName() : settingAllText);
					}
					if("2".equalsIgnoreCase(f.getRootId()) && f.getImage() !=null) {
						ImageView imageView = (ImageView) filterButtons[num].findViewById(R.id.filter_button_image);
						if(imageView != null) {
							if(f != null && f.getId() != null) { 
								imageView.setVisibility(View.VISIBLE);
								MediaUtils.setFilterViewImage(imageView, f.getImage());
							} else {
								imageView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		});
		popup.showLikePopDownMenu();
	}

	/**
	 * Marks filters for reload and disables the filter and hide buttons until refreshHeaderView
	 * builds new ones; the count shows "..." meanwhile.
	 */
	private void searchOrFiltersChanged() {
		needLoadFilters = true;
		if(filterButtons!=null && filterButtons.length>0) {
			for (LinearLayout filterButton : filterButtons) {
				if(filterButton != null)
					filterButton.setEnabled(false);
			}
		}
		if(filterHideButton!=null)
			filterHideButton.setEnabled(false);
		if(resultLabel!=null)
			resultLabel.setText("...");
		adapter.clearContent();
	}

	/**
	 * Depth-first search: the node itself is checked against every id first, then its children in
	 * order, and the first match is returned, or null if nothing in the subtree matches.
	 */
	private static Filter findFromChildrenById(Filter filter, String[] filterIds) {
		Filter res = null;
		for(String id:filterIds) {
			if(id!=null && id.equals(filter.getId())) {
				res = filter;
				break;
			}
		}
		if(res == null && filter.getChildren()!=null && !filter.getChildren().isEmpty()) {
			for(Filter f:filter.getChildren()) {
				res = findFromChildrenById(f, filterIds);
				if(res!=null)
					break;
			}
		}
		return res;
	}

	@Override
	public void onNeedLoadPage(int pageIndex) {
		if (NetworkUtils.isInternetConnectionAvailable(this)) {
			if(!loadStarted.contains(pageIndex)) {
				FilterArticleLoader.getInstance(this).getArticleAndFilters(pageIndex + 1, maxInLine * 2, needLoadFilters, searchStr, filters, onFilterArticleLoadListener);
				// Only the first request after a change carries the filter request; a failed or
				// cancelled one sets the flag again.
				needLoadFilters = false;
			}
			if (indexOnDialogStarted == pageIndex) {
				indexOnDialogStarted = -1;
			}
		} else {
			// Remembers the page so onResume and the retry can bring it back.
			indexOnDialogStarted = pageIndex;
			showNoInternetAlert(DIALOG_ID_PRODUCT, pageIndex);
		}
	}

	@Override
	protected void onTryInternet(int id, Object data) {
		switch (id) {
			case DIALOG_ID_PRODUCT: {
				if (data instanceof Integer) {
					onNeedLoadPage((Integer) data);
				}
				break;
			}
			case DIALOG_ID_NOTIFY: {
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@UiThread
	protected void refreshEmptyView(boolean empty) {
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@UiThread
	protected void showAlert(String text) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setMessage(text);
		alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alertBuilder.create();
		alert.show();
	}
	
	@UiThread
	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
