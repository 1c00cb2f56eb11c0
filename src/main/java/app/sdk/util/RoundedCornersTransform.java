/*
 * A Glide BitmapTransformation that center-crops the image to the requested size and then redraws
 * it with rounded corners. The radius is fixed at construction as dp times the system display
 * density, and the rounded radius goes into the cache key so results with other radii are not
 * mixed up in Glide's disk cache.
 */
package app.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class RoundedCornersTransform extends BitmapTransformation {


    /**
     * This transform's radius in pixels, which it draws with and puts in its cache key.
     */
    public float cornerRadius;


    public RoundedCornersTransform(Context context) {
        // Defaults to a 4 dp radius.
        this(context, 4);
    }

    public RoundedCornersTransform(Context context, int dp) {
        // Density comes from the system resources; the context argument is not read, so at density
        // 3.0 a radius of 4 dp becomes 12 px.
        cornerRadius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight));
    }

    public Bitmap roundCorners(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // Reuses a pooled bitmap of the same size when one exists; ARGB_8888 keeps an alpha
        // channel so the cut corners are transparent.
        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The shader paints the source pixels 1:1, because the rectangle drawn below is exactly
        // the bitmap's size.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string is hashed as bytes in Glide's Key CHARSET.
        messageDigest.update(getCacheKey().getBytes(CHARSET));
    }

    public String getCacheKey() {
        // Radii that round to the same integer share a key, e.g. 12.2 px and 11.8 px both give the
        // class name followed by 12.
        return RoundedCornersTransform.class.getName() + Math.round(cornerRadius);
    }
}
