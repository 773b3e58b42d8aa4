/*
 * Builds a full-window ad overlay and removes it again. The setters only store options and return
 * the same manager for chaining. showAdDialog reads all the options at once, so a change made
 * later takes effect only on the next show. It inflates the root layout, puts the pager content
 * into its container, attaches the root to the activity's window and, after delayTime, drives the
 * content's vertical offset with a spring. dismissAdDialog and the close button both detach the
 * root kept in rootView.
 */
package com.dorrobex.module.ad;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.dorrobex.sdk.goodAdModule.R;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;

/**
 * A paging ad dialog over the window: a coloured back view, the pages and a close button. It
 * springs in after the delay time.
 */
public class AdManager {

    /** showAdDialog: the content springs up from below the window. */
    public static final int ANIM_FROM_BOTTOM = -11;

    private final Activity activity;
    private final PagerAdapter pagerAdapter;
    private boolean overScreen;
    private ViewPager.PageTransformer pageTransformer;
    private int padding;
    /**
     * Page width divided by page height. The pager's height is derived from it, so 0.75 makes a
     * page a third taller than it is wide.
     */
    private float widthPerHeight = 0.75f;
    private int backViewColor = 0x99000000;
    private boolean animBackViewTransparent;
    private boolean dialogCloseable = true;
    /**
     * Passed with speed to SpringConfig.fromBouncinessAndSpeed when the spring starts. Higher
     * bounciness makes the content overshoot its rest place further before it settles.
     */
    private double bounciness = 8;
    private double speed = 8;
    private int delayTime;
    private View.OnClickListener onCloseClickListener;
    /**
     * The overlay of the latest showAdDialog call. It is null until the first show, and
     * dismissAdDialog reaches the overlay only through it.
     */
    private View rootView;

    public AdManager(Activity activity, PagerAdapter pagerAdapter) {
        this.activity = activity;
        this.pagerAdapter = pagerAdapter;
    }

    /** Whether the dialog lies over the status bar too. */
    public AdManager setOverScreen(boolean overScreen) {
        this.overScreen = overScreen;
        return this;
    }

    public AdManager setPageTransformer(ViewPager.PageTransformer pageTransformer) {
        this.pageTransformer = pageTransformer;
        return this;
    }

    /** Pixels on both sides of the pages, where the pages beside show. */
    public AdManager setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public AdManager setWidthPerHeight(float widthPerHeight) {
        this.widthPerHeight = widthPerHeight;
        return this;
    }

    public AdManager setBackViewColor(int backViewColor) {
        this.backViewColor = backViewColor;
        return this;
    }

    /** Whether the back view fades in. */
    public AdManager setAnimBackViewTransparent(boolean animBackViewTransparent) {
        this.animBackViewTransparent = animBackViewTransparent;
        return this;
    }

    public AdManager setDialogCloseable(boolean dialogCloseable) {
        this.dialogCloseable = dialogCloseable;
        return this;
    }

    public AdManager setBounciness(double bounciness) {
        this.bounciness = bounciness;
        return this;
    }

    public AdManager setSpeed(double speed) {
        this.speed = speed;
        return this;
    }

    /** Milliseconds before the content springs in. */
    public AdManager setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public AdManager setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        this.onCloseClickListener = onCloseClickListener;
        return this;
    }

    /**
     * Call this on the main thread, since it inflates views and adds them to the window. Any
     * animType other than ANIM_FROM_BOTTOM starts the content at offset 0, so it appears in place
     * without moving.
     */
    public void showAdDialog(int animType) {
        rootView = activity.getLayoutInflater().inflate(R.layout.anim_dialog_layout, null);
        View backView = rootView.findViewById(R.id.anim_back_view);
        backView.setBackgroundColor(backViewColor);
        if (animBackViewTransparent) {
            // The AlphaAnimation changes only how the back view is drawn, from invisible to its
            // colour over 300 ms. Its alpha property stays 1.
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            backView.startAnimation(fadeIn);
        }

        ViewGroup container = rootView.findViewById(R.id.anim_container);
        // Inflated with the container as parent but not attached, so the layout's own layout
        // params fit the container. It is attached below, once the pager and close button are set
        // up.
        final View content = activity.getLayoutInflater().inflate(R.layout.ad_dialog_content_layout, container, false);
        ViewPager viewPager = content.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        // true draws the pages in reverse order. A null transformer leaves the pages
        // untransformed.
        viewPager.setPageTransformer(true, pageTransformer);
        viewPager.setPadding(padding, 0, padding, 0);
        // Without this the padding would clip the neighbouring pages, so they would not show in
        // the side strips.
        viewPager.setClipToPadding(false);
        // Example: on a 1080-pixel-wide screen with padding 60 the page is 960 wide, and with
        // widthPerHeight 0.75 the pager becomes 960 / 0.75 = 1280 high.
        int pageWidth = activity.getResources().getDisplayMetrics().widthPixels - 2 * padding;
        viewPager.getLayoutParams().height = (int) (pageWidth / widthPerHeight);

        View close = content.findViewById(R.id.iv_close);
        // GONE also takes the button out of the layout. The overlay can then only be taken down by
        // a call to dismissAdDialog.
        close.setVisibility(dialogCloseable ? View.VISIBLE : View.GONE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is removed before the caller's listener runs, so the listener finds
                // it already gone.
                dismissAdDialog();
                if (onCloseClickListener != null) {
                    onCloseClickListener.onClick(view);
                }
            }
        });
        container.addView(content);

        // The decor view covers the whole window, including the status bar area.
        // android.R.id.content is only the activity's content area.
        ViewGroup window = overScreen ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        window.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Starting one screen height down puts the content fully below the window until the spring
        // moves it.
        final float start = animType == ANIM_FROM_BOTTOM ? activity.getResources().getDisplayMetrics().heightPixels : 0;
        content.setTranslationY(start);
        // Posting on rootView runs the spring on the main thread once delayTime ms have passed.
        // The offset set just before keeps the content out of view in the meantime.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                Spring spring = SpringSystem.create().createSpring();
                spring.setSpringConfig(SpringConfig.fromBouncinessAndSpeed(bounciness, speed));
                spring.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // The spring goes from 0 toward 1, so the offset goes from start to 0. For
                        // example, with start 1920 a value of 0.5 gives 960. Overshoot past 1
                        // briefly moves the content above its rest place.
                        content.setTranslationY((float) (1 - spring.getCurrentValue()) * start);
                    }
                });
                spring.setEndValue(1);
            }
        }, delayTime);
    }

    /**
     * Does nothing before the first show or when the overlay is already detached. Calling it
     * twice, for example from the close button and again from code, has no further effect.
     */
    public void dismissAdDialog() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }
}
