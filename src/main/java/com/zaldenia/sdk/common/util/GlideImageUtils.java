/*
 * Single-instance enum wrapping Glide image loading: plain bitmap loads, a load that reveals
 * another view once the image is ready, a cache-only preload, and a rounded-corner load. Every
 * request uses DiskCacheStrategy.DATA, so the disk cache keeps the downloaded source data and any
 * transformation is reapplied when decoding from it.
 */
package com.zaldenia.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.sdk.util.RoundedCornersTransform;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public enum GlideImageUtils {

    GLIDE;


    public void imageLoad(Context context, ImageView imageView, String url) {
        // asBitmap decodes to a static Bitmap, so an animated GIF url shows only its first frame.
        Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
    }


    public void imageLoadListener(Context context, ImageView imageView, String url, View readyView) {

        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                // If the load fails, readyView keeps whatever visibility it had, since
                // onLoadFailed leaves it alone.
                readyView.setVisibility(View.VISIBLE);
                // Returning false lets Glide still set the drawable into imageView; returning true
                // would mean the listener consumed it, and the image would not appear.
                return false;

            }
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                        Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        }).into(imageView);
    }

    /**
     * preload() fetches and caches without a target, so a later load of the same url can be served
     * from the disk cache.
     */
    public void imagePreload(Context context, String url) {
        Glide.with(context).asBitmap().load(url).diskCacheStrategy(DiskCacheStrategy.DATA).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) { //显示资源前
                Log.d("kkk", "预加载完成");
                return false;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {//未显示时
                Log.d("kkk", "预加载失败");
                return false;
            }
        }).preload();
    }

    public void imageRoundLoad(Context context, ImageView imageView, String url) {

        // The options are rebuilt on every call, and the RoundedCornersTransform is constructed
        // from the context and 10.
        RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundedCornersTransform(context, 10));

        Glide.with(context).asBitmap().load(url).apply(requestOptions).diskCacheStrategy(DiskCacheStrategy.DATA).into(imageView);
    }

}
