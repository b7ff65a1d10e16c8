package com.norletor.homescreen.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;

/**
 * A View for a Tile that holds the Favicon
 */
public final class Favicon extends ConstraintLayout {

    private ImageView mIcon;
    private ImageView mIconBackground;
    private ImageView mIconShade;
    private TextView mIconInitial;
    private int largeIconSize;
    private int smallIconSize;
    private int margin;

    public Favicon(Context context) {
        this(context, null);
    }

    public Favicon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Favicon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflates the favicon layout into this view; the findViewById lookups below depend on it.
        inflate(getContext(), R.layout.favicon, this);
        mIcon = findViewById(R.id.favicon);
        mIconBackground = findViewById(R.id.faviconBg);
        mIconInitial = findViewById(R.id.faviconInitial);
        mIconShade = findViewById(R.id.labelIconShade);
        largeIconSize = getResources().getDimensionPixelSize(R.dimen.tile_favicon_size);
        smallIconSize = getResources().getDimensionPixelSize(R.dimen.tile_favicon_small_size);
        margin = getResources().getDimensionPixelSize(R.dimen.tile_favicon_margin);
    }


    /**
     * Sets the favicon for a full size Tile.
     *
     * @param drawable The drawable resource to set as the tile's favicon.
     */
    public void setFaviconForFullSize(int drawable) {
        // Full size shows no coloured background; the icon takes the large size.
        mIconBackground.setImageDrawable(null);
        resizeRootLayout();
        resizeSmallIcon(largeIconSize, largeIconSize);
        // INVISIBLE keeps the initial's layout space while it is hidden.
        mIconInitial.setVisibility(INVISIBLE);
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIcon.setImageResource(drawable);
    }

    /**
     * Sets the favicon with a colored background for a small size Tile.
     *
     * @param drawable The drawable to set as the tile's favicon.
     * @param color    The backgroundcolor of the favicon.
     */
    public void setFaviconWithBackground(Drawable drawable, int color) {
        applyBackgroundColor(color);
        resizeRootLayout();
        resizeSmallIcon(smallIconSize, smallIconSize);
        mIconInitial.setVisibility(INVISIBLE);
        // Scales down only when taller than the small size; a smaller drawable or a null one is
        // drawn unscaled and centred.
        boolean isScaled = drawable != null && drawable.getIntrinsicHeight() > smallIconSize;
        mIcon.setScaleType(isScaled ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        mIcon.setImageDrawable(drawable);
    }

    /**
     * Sets the favicon with a colored background for a small size Tile.
     *
     * @param bitmap The bitmap to set as the tile's favicon.
     * @param color  The backgroundcolor of the favicon.
     */
    public void setFaviconWithBackground(Bitmap bitmap, int color) {
        applyBackgroundColor(color);
        resizeRootLayout();
        resizeSmallIcon(smallIconSize, smallIconSize);
        mIconInitial.setVisibility(INVISIBLE);
        // Same rule as for drawables, measured by the bitmap's pixel height.
        boolean isScaled = bitmap != null && bitmap.getHeight() > smallIconSize;
        mIcon.setScaleType(isScaled ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER);
        mIcon.setImageBitmap(bitmap);
    }

    /**
     * Sets the favicon with a colored background for a small size Tile.
     *
     * @param drawable The drawable to set as the tile's favicon.
     * @param color    The backgroundcolor of the favicon.
     */
    public void setFaviconWithBackground(int drawable, int color) {
        // getDrawable may return null; the overload then shows an empty icon on the coloured
        // background.
        Drawable drawableNew = ContextCompat.getDrawable(getContext(), drawable);

        setFaviconWithBackground(drawableNew, color);
    }

    public void setInitial(char letter) {
        resizeRootLayout();
        // Clears both icon and background, then puts avatar_circle behind the letter.
        removeFavicon();
        mIcon.setVisibility(VISIBLE);
        mIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.avatar_circle));
        mIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mIconInitial.setVisibility(VISIBLE);
        // Turns the char into a one-character string for the TextView.
        String letterString = String.format("%s", letter);
        mIconInitial.setText(letterString);
    }

    /**
     * Removes the favicon of the Tile.
     */
    public void removeFavicon() {
        mIcon.setImageDrawable(null);
        mIconBackground.setImageDrawable(null);
    }

    private void applyBackgroundColor(int color) {
        // Drawables from the same resource share a constant state; newDrawable().mutate() gives a
        // separate copy so the tint does not reach other users of small_icon_bg.
        Drawable smallIconBoundingBoxDrawable = ContextCompat.getDrawable(getContext(), R.drawable.small_icon_bg);
        if (smallIconBoundingBoxDrawable != null) {
            Drawable.ConstantState constantState = smallIconBoundingBoxDrawable.getConstantState();
            if (constantState != null) {
                // Without a constant state the drawable is shown untinted.
                smallIconBoundingBoxDrawable = constantState.newDrawable().mutate();
                // MULTIPLY multiplies the drawable's colours by the given colour.
                smallIconBoundingBoxDrawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
            }
        }
        mIconBackground.setImageDrawable(smallIconBoundingBoxDrawable);
    }

    private void resizeRootLayout() {
        // The parent must supply RelativeLayout.LayoutParams or the cast throws.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // Sets left and bottom margins only; repeated calls give the same result.
        params.setMargins(margin, 0, 0, margin);
        setLayoutParams(params);
    }

    /**
     * Called with largeIconSize for full-size tiles and smallIconSize for small tiles.
     */
    private void resizeSmallIcon(int width, int height) {
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        params.width = width;
        params.height = height;
        mIcon.setLayoutParams(params);
    }

    /**
     * INVISIBLE keeps the shade's layout space when hidden.
     */
    public void showShade(boolean value) {
        mIconShade.setVisibility(value ? VISIBLE : INVISIBLE);
    }
}
