/*
 * An ImageView that plays a frame animation as a loading indicator. Each of the three constructors
 * calls init, which sets the loading_animation drawable, scales it to fit inside the view and
 * starts it.
 */
package com.pelnorex.videoeditortest.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelnorex.videoeditortest.R;

public class LoadingGIFView extends ImageView {
    public LoadingGIFView(Context context) {
        super(context);
        this.init();
    }

    public LoadingGIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public LoadingGIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    private void init() {
        setImageResource(R.drawable.loading_animation);
        setScaleType(ScaleType.CENTER_INSIDE);
        // The cast needs loading_animation to be a frame animation; any other drawable type throws
        // ClassCastException here.
        AnimationDrawable frameAnimation = (AnimationDrawable) this.getDrawable();
        frameAnimation.start();
    }
}
