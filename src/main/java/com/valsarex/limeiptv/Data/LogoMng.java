/*
 * Starts and stops Glide logo loads for image views, scoped to the given context.
 */
package com.valsarex.limeiptv.Data;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads channel logos into image views with Glide.
 */
public class LogoMng {

    private final Context context;

    public LogoMng(Context context) {
        this.context = context;
    }

    public void load(ImageView target, String url) {
        Glide.with(context).load(url).into(target);
    }

    public void cancel(ImageView target) {
        // Cancels a pending load for the view and frees its image, for example before the view
        // shows another logo.
        Glide.with(context).clear(target);
    }
}
