/*
 * Shows ads inside a hybrid web view and reports their events back to script through the
 * `jsmethod_` entry points. Splash and banner ads are loaded through the Bytedance open ad SDK and
 * laid over the current window. The custom launch splash goes through `SplashView`, and a paged
 * dialog of image ads goes through `AdManager` and the inner `AdAdapter`. `initTTAd` must run
 * first, because the two SDK loaders return without any callback while `mTTAdNative` is null.
 * `splashView` and `bannerView` hold the views now on screen so that the remove methods can find
 * them, and `advList` is shared between `jsmethod_dialog` and the adapter.
 */
package com.dorrobex.module;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorrobex.module.ad.AdManager;
import com.dorrobex.module.ad.AdWebviewActivity;
import com.dorrobex.module.ad.JsParamsUtil;
import com.dorrobex.module.ad.SplashView;
import com.dorrobex.module.ad.TTAdManagerHolder;
import com.dorrobex.module.ad.transform.ZoomOutPageTransformer;
import com.dorrobex.module.ad.widget.SmartImageView;
import com.dorrobex.sdk.goodAdModule.R;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YJAdModule extends UZModule {

    /**
     * Passed only to `loadSplashAd` as its load timeout; the banner request has no timeout of its
     * own.
     */
    private static final int AD_TIME_OUT = 3000;

    /**
     * Stays null until `jsmethod_initTTAd` runs, and both SDK ad loaders check it before building
     * a request.
     */
    private TTAdNative mTTAdNative;
    private JsParamsUtil mJsParamsUtil;
    /**
     * The splash view currently inserted into the window; `jsmethod_removeTTSplashAd` clears it as
     * soon as removal starts.
     */
    private View splashView;
    /**
     * The last banner view that rendered successfully and was inserted; it is null before any
     * render succeeds and after removal.
     */
    private View bannerView;
    /**
     * Replaced on every `jsmethod_dialog` call with the script's `data` array, which becomes null
     * when that key is absent; `AdAdapter` reads it for its page count and its items.
     */
    private JSONArray advList = new JSONArray();
    /**
     * Built anew for each dialog that has data, and used by page clicks to dismiss the dialog.
     */
    private AdManager adManager;

    public YJAdModule(UZWebView webView) {
        super(webView);

        // The shared helper reads width, height and position from the call parameters for both the
        // splash view and the banner view.
        mJsParamsUtil = JsParamsUtil.getInstance();
    }

    /**
     * Initialises the SDK holder with `appId`, which is an empty string when the key is missing.
     * It then asks for permissions and creates the native loader, and later ad calls depend on
     * that loader.
     */
    public void jsmethod_initTTAd(UZModuleContext moduleContext) {
        String appId = moduleContext.optString("appId", "");
        TTAdManagerHolder.init(context(), appId);
        TTAdManagerHolder.get().requestPermissionIfNecessary(context());
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context());
    }

    /**
     * Every load outcome is reported through `success` with a `code`. Errors are -1, timeouts are
     * -2 and a null ad is -3, all of them final. Clicks are 0 and shows are 1, and these keep the
     * callback open; a skip is 2 and the end of the countdown is 3, and both are final.
     */
    public void jsmethod_addTTSplashAd(UZModuleContext moduleContext) {
        if (mTTAdNative == null) {
            return;
        }

        String codeId = moduleContext.optString("codeId", "");
        boolean isExpress = moduleContext.optBoolean("isExpress", false);

        // Express and image slots both ask for the same 1080×1920 size; only the size setter
        // differs between them.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(codeId);
        AdSlot adSlot;
        if (isExpress) {
            adSlot = builder.setExpressViewAcceptedSize(1080, 1920).build();
        } else {
            adSlot = builder.setImageAcceptedSize(1080, 1920).build();
        }

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject info = new JSONObject();
                    info.put("code", -1);
                    info.put("text", message);
                    moduleContext.success(info, true);
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onTimeout() {
                try {
                    JSONObject info = new JSONObject();
                    info.put("code", -2);
                    info.put("text", "请求广告超时");
                    moduleContext.success(info, true);
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if(ttSplashAd == null){
                    try {
                        JSONObject info = new JSONObject();
                        info.put("code", -3);
                        info.put("text", "请求广告为空");
                        moduleContext.success(info, true);
                    } catch (JSONException ignore) {
                    }
                    return;
                }

                // The view is recorded before it is inserted, so `jsmethod_removeTTSplashAd` can
                // reach it at once.
                splashView = ttSplashAd.getSplashView();

                int w = mJsParamsUtil.w(moduleContext, context());
                int h = mJsParamsUtil.h(moduleContext, context());
                int x = mJsParamsUtil.x(moduleContext);
                int y = mJsParamsUtil.y(moduleContext);
                // `fixed` defaults to true and `fixedOn` to an empty string, and both go straight
                // to `insertViewToCurWindow` together with the margins set from x and y.
                boolean fixed = moduleContext.optBoolean("fixed", true);
                String fixedOn = moduleContext.optString("fixedOn", "");

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                params.leftMargin = x;
                params.topMargin = y;
                insertViewToCurWindow(splashView, params, fixedOn, fixed, true);

                // The interaction listener is attached only after the view is inserted. The click
                // and show events pass `false` so that the later skip or countdown events can
                // still reach the same callback.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 0);
                            info.put("type", type);
                            info.put("text", "开屏广告点击事件");
                            moduleContext.success(info, false);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 1);
                            info.put("type", type);
                            info.put("text", "开屏广告展示");
                            moduleContext.success(info, false);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 2);
                            info.put("text", "开屏广告划过");
                            moduleContext.success(info, true);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 3);
                            info.put("text", "开屏广告倒计时结束");
                            moduleContext.success(info, true);
                        } catch (JSONException ignore) {
                        }
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    /**
     * Fades and enlarges the splash view and then takes it out of the window; it sends no result
     * back to script.
     */
    public void jsmethod_removeTTSplashAd(UZModuleContext moduleContext) {
        // Also reached after a removal has begun, because splashView is cleared as it starts, so a
        // second call within the fade does nothing.
        if (splashView == null) {
            return;
        }
        // The local copy lets the animation callbacks act on this view even though the field is
        // cleared on the next line.
        final View splash = splashView;
        splashView = null;

        // The animated value runs from 0 to 0.5 over 600 ms and drives the update listener below.
        // For example, a value of 0.25 gives alpha 0.5 and scale 1.25, and the end value of 0.5
        // gives alpha 0 and scale 1.5.
        ObjectAnimator splashAnimator = ObjectAnimator.ofFloat(splash, "scale", 0.0f, 0.5f).setDuration(600);
        splashAnimator.start();
        splashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                splash.setAlpha(1.0f - value * 2);
                splash.setScaleX(1.0f + value);
                splash.setScaleY(1.0f + value);
            }
        });
        // End and cancel both remove the view, so it leaves the window whichever way the animation
        // stops.
        splashAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeViewFromCurWindow(splash);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                removeViewFromCurWindow(splash);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Requests one express banner at the size given in `size`. A load error reports -1 and ends
     * the callback. A render failure reports -2, and a click or show reports 0 or 1; these three
     * keep the callback open.
     */
    public void jsmethod_addTTBannerAd(UZModuleContext moduleContext){
        if (mTTAdNative == null) {
            return;
        }

        String codeId = moduleContext.optString("codeId", "");
        boolean isExpress = moduleContext.optBoolean("isExpress", false);
        // Only this nested `size` object sets the requested ad size; the on-screen size is read
        // separately when rendering succeeds.
        JSONObject size = moduleContext.optJSONObject("size");
        // w and h default to 0 when the size object or their keys are missing.
        if (size == null) {
            size = new JSONObject();
        }
        int w = size.optInt("w", 0);
        int h = size.optInt("h", 0);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(w, h)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                try {
                    JSONObject info = new JSONObject();
                    info.put("code", -1);
                    info.put("text", message);
                    moduleContext.success(info, true);
                } catch (JSONException ignore) {
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty or null result ends here without any callback to script.
                if (list == null || list.size() == 0) {
                    return;
                }

                // `setAdCount(1)` was requested, so only the first ad is rendered and shown.
                TTNativeExpressAd ttNativeExpressAd = list.get(0);

                //设置广告的轮播时间
                ttNativeExpressAd.setSlideIntervalTime(30 * 1000);
                ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 0);
                            info.put("text", "广告点击事件");
                            moduleContext.success(info, false);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", 1);
                            info.put("text", "广告已加载");
                            moduleContext.success(info, false);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String message, int code) {
                        try {
                            JSONObject info = new JSONObject();
                            info.put("code", -2);
                            info.put("text", message);
                            moduleContext.success(info, false);
                        } catch (JSONException ignore) {
                        }
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // bannerView is set only once rendering succeeds, so removeTTBannerAd
                        // before that point does nothing. A banner shown before is taken out
                        // first, as removeTTBannerAd could not reach it any more.
                        if (bannerView != null) {
                            removeViewFromCurWindow(bannerView);
                        }
                        bannerView = view;

                        // Position and size come from the call's own parameters, not from the
                        // rendered width and height.
                        int w = mJsParamsUtil.w(moduleContext, context());
                        int h = mJsParamsUtil.h(moduleContext, context());
                        int x = mJsParamsUtil.x(moduleContext);
                        int y = mJsParamsUtil.y(moduleContext);
                        boolean fixed = moduleContext.optBoolean("fixed", true);
                        String fixedOn = moduleContext.optString("fixedOn", "");

                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
                        params.leftMargin = x;
                        params.topMargin = y;
                        insertViewToCurWindow(bannerView, params, fixedOn, fixed, true);
                    }
                });
                //调用render开始渲染广告
                ttNativeExpressAd.render();
            }
        });
    }

    /**
     * Removes the rendered banner and clears the field, so a second call does nothing until
     * another banner renders.
     */
    public void jsmethod_removeTTBannerAd(UZModuleContext moduleContext){
        if (bannerView == null) {
            return;
        }
        removeViewFromCurWindow(bannerView);
        bannerView = null;
    }

    /**
     * Reads the launch splash options with their defaults: 5 for `duration`, 4 for `skipType`,
     * "image" for `type`, sound off, a blue top bar and a default title. It shows the splash and
     * reports code 0 as the final result when the splash is dismissed.
     */
    public void jsmethod_launch(final UZModuleContext moduleContext) {
        String imgUrl = moduleContext.optString("content", "");
        final String openUrl = moduleContext.optString("openUrl", "");
        final String topBarColor = moduleContext.optString("topBarColor", "#3394EC");
        final String title = moduleContext.optString("title", "广告");
        int skipDuration = moduleContext.optInt("duration", 5);
        int clickArea = moduleContext.optInt("skipType", 4);
        String mediaType = moduleContext.optString("type", "image");
        boolean openVoice = moduleContext.optBoolean("openVoice", false);

        SplashView.showSplashView(moduleContext, activity(), imgUrl, skipDuration, clickArea, mediaType, openVoice, new SplashView.OnSplashViewActionListener() {
            @Override
            public void onSplashImageClick(String url) {
                // `startsWith("http")` accepts both http and https links; an empty URL or any
                // other scheme makes the click do nothing here.
                if (openUrl.startsWith("http")) {
                    AdWebviewActivity.actionStart(context(), openUrl, topBarColor, title);
                }
            }

            @Override
            public void onSplashViewDismiss(boolean initiativeClose) {
                try {
                    JSONObject info = new JSONObject();
                    info.put("code", 0);
                    moduleContext.success(info, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Runs right after `showSplashView` and hands over the same image URL, open URL and media
        // type.
        SplashView.updateSplashData(activity(), imgUrl, openUrl, mediaType);
    }

    /**
     * Shows the pager dialog only when `data` is a non-empty array; otherwise nothing is shown and
     * the earlier `adManager` is left as it was.
     */
    public void jsmethod_dialog(UZModuleContext moduleContext) {
        advList = moduleContext.optJSONArray("data");
        if (advList != null && advList.length() > 0) {
             adManager = new AdManager(activity(), new AdAdapter());

            // The dialog slides in from the bottom on a backdrop drawn with `#AA333333`, whose
            // leading `AA` is the alpha byte, so the dark grey is partly see-through. It has 100
            // px of padding and a width-to-height ratio of 0.45, and pages change through the
            // zoom-out transformer.
            adManager.setOverScreen(true)
                    .setPageTransformer(new ZoomOutPageTransformer())
                    .setPadding(100)
                    .setWidthPerHeight(0.45f)
                    .setBackViewColor(Color.parseColor("#AA333333"))
                    .setAnimBackViewTransparent(false)
                    .setDialogCloseable(true)
                    .setBounciness(10D)
                    .setSpeed(5D)
                    .setDelayTime(0)
                    .setOnCloseClickListener(new View.OnClickListener() {
                        // The close button's listener does nothing further; because
                        // `setDialogCloseable(true)` is set, closing is left to `AdManager`.
                        @Override
                        public void onClick(View view) {
                        }

                    })
                    .showAdDialog(AdManager.ANIM_FROM_BOTTOM);

        }
    }

    /**
     * Gives one page for each entry of `advList`. Each page object is the inflated view itself,
     * which is why `isViewFromObject` compares by identity and `destroyItem` casts the object back
     * to a view to remove it.
     */
    class AdAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return advList.length();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent, so the layout params passed to `addView` on
            // the next lines make it fill the pager.
            View view = activity().getLayoutInflater().inflate(R.layout.viewpager_item, null);
            SmartImageView imageView = view.findViewById(R.id.imageview);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // `getString` throws when `imgurl` or `linkurl` is missing. The page has already been
            // added, so it still appears, but without an image or a click handler.
            try {
                JSONObject ad = advList.getJSONObject(position);
                final String imgUrl = ad.getString("imgurl");
                final String linkUrl = ad.getString("linkurl");
                final String topBarColor = ad.optString("topBarColor", "#3394EC");
                final String title = ad.optString("title", "广告");

                imageView.setImageUrl(imgUrl);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (linkUrl.startsWith("http")) {
                            AdWebviewActivity.actionStart(context(), linkUrl, topBarColor, title);
                        }

                        // The dialog is dismissed after any image click, whether or not a link was
                        // opened.
                        adManager.dismissAdDialog();
                    }
                });
            } catch (JSONException ignored) {
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Pages are identified by the very view returned from `instantiateItem`.
            return view == o;
        }
    }

}
