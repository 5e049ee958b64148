/*
 * Builds a product tile inside this RelativeLayout from component_product, showing an image, a
 * title, a price and an optional remove button. The Product stored as the view's tag supplies the
 * id for both click handlers. Tapping the tile opens the product detail screen, and tapping remove
 * passes the id to the OnRemoveClickListener. Setting that listener shows or hides the button. The
 * layout params assume a LinearLayout parent, and one measure pass offsets the content by half the
 * button's width.
 */
package de.elvetec.deerberg_shopping_app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.elvetec.deerberg_shopping_app.R;
import de.elvetec.deerberg_shopping_app.local.beans.Product;
import de.elvetec.deerberg_shopping_app.utils.Launcher;
import de.elvetec.deerberg_shopping_app.utils.PriceUtils;
import de.elvetec.deerberg_shopping_app.utils.SystemFeatureUtils;

import java.io.Serializable;

public class ProductView extends RelativeLayout {

    private static final boolean IS_TABLET;
    public static final float RATIO = 1.4f;
    public static final int PADDING = 15;
    private static final int MARGIN_IN_DIP = 5;
    private static final int MARGIN_IN_PIX;

    public interface OnRemoveClickListener extends Serializable{
        public void onRemoveClick(String id);
    }

    public static final int BACKGROUND_SHADOW_HEIGHT = 12;

    static {
         // These values are computed once when the class loads and stay fixed for every instance
         // created afterwards.
         IS_TABLET = SystemFeatureUtils.isTablet();
         MARGIN_IN_PIX = SystemFeatureUtils.convertDipToPix(MARGIN_IN_DIP);
    }

    private ImageView remove;
    private TextView title;
    private TextView price;
    private ImageView image;
    private FrameLayout imageWrap;
    private LinearLayout wrap;

    private boolean wasMeasure;
    private OnRemoveClickListener onRemoveClickListener;
    private Context context;

    private final OnClickListener internalOnRemoveClickListener =new OnClickListener() {
        public void onClick(View view) {
            if(onRemoveClickListener != null) {
                // getProductId passes null here when the tag is not a Product.
                onRemoveClickListener.onRemoveClick(getProductId());
            }
        }
    };

    private final OnClickListener onProductClickListener = new OnClickListener() {
        public void onClick(View view) {
            String id = getProductId();
            // A tile without a Product tag does nothing when tapped.
            if(id != null) {
                Launcher.showProductDetailsScreen(context, id);
            }
        }
    };

    public ProductView(Context context) {
        super(context);
        this.wasMeasure = false;
        init(context);
    }

    public ProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.wasMeasure = false;
        init(context);
    }

    public ProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.wasMeasure = false;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Attaching to this makes the inflated views its children, so the findViewById lookups
        // below search them.
        LayoutInflater.from(context).inflate(R.layout.component_product, this, true);

        remove = (ImageView)findViewById(R.id.remove);
        title = (TextView)findViewById(R.id.title);
        price = (TextView)findViewById(R.id.price);
        image = (ImageView)findViewById(R.id.image);
        imageWrap = (FrameLayout)findViewById(R.id.image_wrap);
        wrap = (LinearLayout)findViewById(R.id.product_wrap);

        // No remove listener exists yet at this point, so the button starts hidden.
        setupRemoveButton();
        // The default margin is one MARGIN_IN_PIX unit per side, with the shadow reduction at the
        // bottom.
        refreshLayoutParams(true);
        wrap.setPadding(PADDING, PADDING, PADDING, PADDING);
        wrap.setOnClickListener(onProductClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This is half the remove button's measured width; it stays 0 until the button has a
        // width, so the margins wait for a later pass.
        int padding = remove.getMeasuredWidth() / 2;
        // wasMeasure never resets, so later changes to the button's size leave the margins as
        // first set.
        if(padding > 0 && !wasMeasure) {
            RelativeLayout.LayoutParams wrapParams = (RelativeLayout.LayoutParams)wrap.getLayoutParams();
            // The params object is changed in place, and tablets get no left margin.
            wrapParams.setMargins(IS_TABLET ? 0 : padding, padding, padding, 0);
            wasMeasure = true;
        }
    }

    private void setupRemoveButton() {
        if(remove != null) {
            if(onRemoveClickListener != null) {
                remove.setOnClickListener(internalOnRemoveClickListener);
                remove.setVisibility(VISIBLE);
            } else {
                remove.setOnClickListener(null);
                remove.setVisibility(GONE);
            }
        }
    }

    public void setupImageWrap(int gridColumnCount) {
        if(imageWrap != null) {
            LinearLayout.LayoutParams productParams =
                    (LinearLayout.LayoutParams)imageWrap.getLayoutParams();
            // gridColumnCount must be positive. For a 1080 px display and 3 columns the width is
            // 360, so the height is 360 × 1.4 × 0.85, truncated to 428.
            int width = SystemFeatureUtils.getDisplayWidth()/gridColumnCount;
            productParams.height = (int)(width * RATIO * 0.85f);
            imageWrap.setLayoutParams(productParams);
        }
    }

    public void setOnRemoveClickListener(OnRemoveClickListener onRemoveClickListener) {
        this.onRemoveClickListener = onRemoveClickListener;
        setupRemoveButton();
    }

    //left top right bottom
    //note: bottom is reduced by 12 for the shadow is on the bottom of picture
    public void refreshLayoutParams(boolean stretch, int left, int top,
                                    int right, int bottom) {
        LinearLayout.LayoutParams linearLayoutParams;
        // A zero width with weight 1 makes sibling tiles share the row equally; stretch picks
        // wrap-content height, and otherwise the tile fills the parent's height.
        linearLayoutParams = new LinearLayout.LayoutParams(0, stretch ?
                ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // The arguments count MARGIN_IN_PIX units; with 10 px per unit, a bottom of 1 gives 10 −
        // 12, which is clamped to 0.
        linearLayoutParams.setMargins(left* MARGIN_IN_PIX, top* MARGIN_IN_PIX,
                right* MARGIN_IN_PIX, Math.max(0, bottom* MARGIN_IN_PIX - BACKGROUND_SHADOW_HEIGHT));
        setLayoutParams(linearLayoutParams);
    }

    public void refreshLayoutParams(boolean stretch) {
        refreshLayoutParams(stretch, 1, 1, 1, 1);
    }

    public ImageView getImageView() {
        return image;
    }
    public ImageView getRemoveImageView() {
        return remove;
    }

    public String getProductId() {
        String result = null;
        Object tagObject = getTag();
        // Any other tag, or no tag, yields null.
        if(tagObject instanceof Product) {
            result = ((Product)tagObject).getId();
        }
        return result;
    }

    public void setImage(int resId){
        image.setImageResource(resId);
    }

    public void setTitle(String title){
        this.title.setText(title);
    }

    public void setPrice(String price, String currency){
        // A null sale price stands for an item that has no sale.
        setPrice(price, null, currency);
    }

    public void setPrice(String originalPrice, String salePrice, String currency){
        this.price.setText(PriceUtils.getSpannablePrice(originalPrice, salePrice, currency));
    }
}
