/*
 * Turns drawables, views and bitmaps into new bitmaps, picks a background color from an image, and
 * drives Picasso loads into ImageViews. The Picasso helpers pass CircularIconTransformation to the
 * request. Both transformations draw into a fresh bitmap and recycle the bitmap Picasso gave them.
 * backgroundColorFromImage uses drawableToBitmap for drawables and uses makeColorSofter when no
 * light vibrant swatch is found. Only static methods exist, and the constructor is private.
 */
package com.norletor.homescreen.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;

public final class ImageUtils {

    private static final String TAG = "ImageUtils";

    private ImageUtils() {
    }

    /**
     * Scale and save bitmap image to file
     *
     * @param file     - file on which to save
     * @param sourceBm - bitmap which need to be scaled and saved.
     * @param maxSize  - max size value for width/height of scaled image
     * @return true - if bitmap was scaled and saved successfully
     */
    public static boolean scaleAndSaveBitmapToFile(File file, Bitmap sourceBm, int maxSize) {
        // Width and height are both set to maxSize, so a non-square source is stretched into a
        // square; for example, 200x100 with maxSize 64 becomes 64x64.
        Bitmap bitmap = Bitmap.createScaledBitmap(sourceBm, maxSize, maxSize, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. Any exception, including one
            // from opening the file, is logged and gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "Error has occurred during scaling or saving bitmap", e);
        }
        return false;
    }

    public static int backgroundColorFromImage(final Drawable drawable, int defaultColor) {
        Bitmap bitmap = drawableToBitmap(drawable);
        return backgroundColorFromImage(bitmap, defaultColor);
    }

    public static int backgroundColorFromImage(final Bitmap bitmap, int defaultColor) {
        int backgroundColor = defaultColor;

        Palette p = Palette.from(bitmap).generate();
        // A light vibrant swatch is used as it is. Otherwise the vibrant color, or defaultColor
        // when there is none, goes through makeColorSofter, so even the default may come back
        // changed.
        if (p.getLightVibrantSwatch() != null) {
            backgroundColor = p.getLightVibrantColor(defaultColor);
        } else {
            backgroundColor = p.getVibrantColor(defaultColor);
            backgroundColor = makeColorSofter(backgroundColor);
        }

        return backgroundColor;
    }

    /**
     * Converts "Drawable" image to Bitmap
     * If the drawable has no valid intrinsic size, a 1x1 bitmap is used.
     *
     * @param drawable - originaldrawable image
     * @return - Converted bitmap image
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is returned directly, so recycling the result also affects
        // that drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }

        Bitmap bitmap;

        // Drawables that report a zero or negative intrinsic size are drawn into a 1x1 bitmap
        // instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds to the bitmap size, and the old bounds are
        // not restored afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap drawableResToBitmap(Context context, int drawableRes) {
        Drawable launcherIconDrawable = ContextCompat.getDrawable(context, drawableRes);
        if (launcherIconDrawable != null) {
            return ImageUtils.drawableToBitmap(launcherIconDrawable);
        } else {
            return null;
        }
    }


    public static Bitmap getBitmapFromView(final View view) {
        // The view must already have a non-zero size, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Lowers a channel by 10% where channel gaps reach 204, then snaps the smallest channel to 63
     * or 192, keeping alpha. Example: red 250, green 30, blue 100 has a red-green gap of 220, so
     * red becomes 225. The red-blue gap of 125 is under 204. Green is the minimum and at most 127,
     * so it becomes 63, giving 225, 63, 100.
     */
    public static int makeColorSofter(final int color) {
        int originalRed = Color.red(color);
        int originalGreen = Color.green(color);
        int originalBlue = Color.blue(color);

        int softerRed = originalRed;
        int softerGreen = originalGreen;
        int softerBlue = originalBlue;
        int colorDiffThreshold = 204;

        if (Math.abs(softerRed - softerGreen) >= colorDiffThreshold) {
            if (softerRed > softerGreen) {
                softerRed = (int) (softerRed * 0.9f);
            } else {
                softerBlue = (int) (softerBlue * 0.9f);
            }
        }

        // This test uses the values left by the first one, so a channel lowered there can drop
        // below the threshold here.
        if (Math.abs(softerRed - softerBlue) >= colorDiffThreshold) {
            if (softerGreen > softerBlue) {
                softerGreen = (int) (softerGreen * 0.9f);
            } else {
                softerBlue = (int) (softerBlue * 0.9f);
            }
        }

        int minValue = Math.min(softerRed, softerGreen);
        minValue = Math.min(minValue, softerBlue);
        int middleFactor = 127;
        int darkValue = 63;
        int lightValue = 192;
        // The three checks are independent, so when two or three channels tie for the minimum,
        // each of them is snapped; gray 100, 100, 100 becomes 63, 63, 63.
        if (minValue == softerRed) {
            if (softerRed > middleFactor) {
                softerRed = lightValue;
            } else {
                softerRed = darkValue;
            }
        }
        if (minValue == softerGreen) {
            if (softerGreen > middleFactor) {
                softerGreen = lightValue;
            } else {
                softerGreen = darkValue;
            }
        }
        if (minValue == softerBlue) {
            if (softerBlue > middleFactor) {
                softerBlue = lightValue;
            } else {
                softerBlue = darkValue;
            }
        }

        return Color.argb(Color.alpha(color), softerRed, softerGreen, softerBlue);
    }

    /**
     * Draws the source scaled into a width-by-height oval, with a ring of borderColor around it,
     * on a fresh bitmap that uses the source's config.
     */
    public static Bitmap getScaledRoundedBitmap(final Bitmap bitmap, final int width, final int height
   , final int borderWidth, final int borderColor) {
        Bitmap.Config config = bitmap.getConfig();

        // A source without a config is returned unchanged, unscaled and not recycled.
        if(config == null){
            return bitmap;
        }

        Bitmap output = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG );
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(0F, 0F, width, height);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The filled oval is inset by the full border width so the image stays inside the ring
        // drawn later.
        rectF.inset(borderWidth, borderWidth);
        canvas.drawOval(rectF, paint);
        // SRC_IN takes its alpha from the white oval drawn just before, which is why the oval must
        // come first; the full source rect is scaled into width by height.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        //keep only the pixels inside the oval
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, width, height), paint);

        Canvas canvas2 = new Canvas(output);
        final Paint paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint2.setColor(borderColor);
        paint2.setStrokeWidth(borderWidth);
        paint2.setStyle(Paint.Style.STROKE);
        final RectF rectF2 = new RectF(0, 0, (float) width, (float) height);
        // A stroke is centred on its path, so insetting by half the border width keeps the whole
        // ring inside the bitmap. Integer division drops the half pixel, so a border of 5 insets
        // by 2.
        rectF2.inset(borderWidth / 2, borderWidth / 2);

        canvas2.drawOval(rectF2, paint2);

        // The source is recycled once it is drawn, so callers must not use it after this returns.
        bitmap.recycle();

        return output;
    }

    /**
     * Adapter to set drawable to tile icon
     *
     * @param iconUri     uri of icon
     * @param borderColor color resource of border
     * @param tileIcon    image view where to set icon
     */
    public static void setRoundedIconAsync(String iconUri
            , int defaultIconId
            , int resizeValue
            , int borderWidth
            , int borderColor
            , ImageView tileIcon) {
        // The icon is only scaled down, centre-cropped to a resizeValue square and then made round
        // by the transformation. defaultIconId shows while loading and on failure, and borderColor
        // is a color resource resolved against the view's context.
        Picasso.get()
                .load(iconUri)
                .resize(resizeValue, resizeValue)
                .placeholder(defaultIconId)
                .error(defaultIconId)
                .onlyScaleDown()
                .centerCrop(Gravity.FILL)
                .transform(new CircularIconTransformation(resizeValue, resizeValue, borderWidth, ContextCompat.getColor(tileIcon.getContext(), borderColor)))
                .into(tileIcon);
    }

    public static void removeImageUri(Uri uri) {
        // Drops Picasso's cached image for this uri so that the next load fetches it again.
        Picasso.get().invalidate(uri);
    }

    /**
     * Set rectangular image to image view with given URI
     *
     * @param imageUri  uri of image to set
     * @param resizeX   x size to resize bitmap
     * @param resizeY   y size to resize bitmap
     * @param imageView ImageView on which to set image
     */
    public static void setUriAsync(final Uri imageUri, final int resizeX, final int resizeY, final ImageView imageView, Callback callback) {
        // A null target is ignored silently, and the callback is not called.
        if (imageView == null) {
            return;
        }
        try {
            // Black is shown while loading. An exception thrown while building or starting the
            // request is logged, and the callback is then not called.
            Picasso
                    .get()
                    .load(imageUri)
                    .resize(resizeX, resizeY)
                    .placeholder(android.R.color.black)
                    .into(imageView, callback);
        } catch (Exception e) {
            Log.e(TAG, "Something went wrong with loading image URI via Picasso.", e);
        }
    }

    /**
     * Load uri to cache to speed up image processing
     *
     * @param imageUris any number of image uri's to prepare
     */
    public static void prepareUrisAsync(final int resizeX, final int resizeY, Uri ... imageUris){
        // fetch loads each image without a target so a later load can be served from cache. A
        // failing uri is logged, and the rest still run.
        for(Uri uri : imageUris){
            try{
                Picasso
                        .get()
                        .load(uri)
                        .resize(resizeX, resizeY)
                        .fetch();
            }catch(Exception e){
                Log.e(TAG, "Something went wrong with loading image URI via Picasso.", e);
            }
        }
    }
    /**
     * Transformation for tile icon
     */
    public static final class CircularIconTransformation implements Transformation {
        private static final String KEY = "CircularIconTransformation";
        private final int width;
        private final int height;
        private final int borderWidth;
        private final int borderColor;

        public CircularIconTransformation(final int resizeWidth
                , final int resizeHeight
                , final int borderWidth
                , final int borderColor) {
            this.width = resizeWidth;
            this.height = resizeHeight;
            this.borderWidth = borderWidth;
            this.borderColor = borderColor;
        }
        @Override
        public Bitmap transform(final Bitmap source) {
            return ImageUtils.getScaledRoundedBitmap(source, width, height, borderWidth, borderColor);
        }

        @Override
        public String key() {
            return KEY;
        }
    }

    public static final class RoundedTileConfig implements Transformation {
        private final int cornerRadiusPx;
        private static final String KEY = "RoundedTransformation";

        public RoundedTileConfig(final int cornerRadiusPx) {
            this.cornerRadiusPx = cornerRadiusPx;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            return addRoundedCorners(source, Color.BLACK, cornerRadiusPx);
        }

        /**
         * Paints a black rounded rectangle the size of the source, then draws the source over it
         * with SRC_IN so the corners outside the radius stay transparent. The black never shows,
         * because only its alpha is used.
         */
        private Bitmap addRoundedCorners(Bitmap source, final int backgroundColor, final int cornerRadius) {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            // A source without a config gets an ARGB_8888 output, so transparent corners are still
            // possible.
            Bitmap rounder = source.getConfig() == null ? Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888)
                    : Bitmap.createBitmap(sourceWidth, sourceHeight, source.getConfig());
            Canvas canvas = new Canvas(rounder);
            Rect sourceWithoutRoundRect = new Rect(0, 0, sourceWidth, sourceHeight);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(backgroundColor);

            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawRoundRect(new RectF(sourceWithoutRoundRect), cornerRadius, cornerRadius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            canvas.drawBitmap(source, sourceWithoutRoundRect
                    , sourceWithoutRoundRect
                    , paint);
            // The source is recycled after drawing, so only the returned bitmap may be used.
            source.recycle();

            return rounder;
        }

        @Override
        public String key() {
            return KEY;
        }
    }
}
