/*
 * Drives YJAdModule through Engine.call and checks the codes in the results it sends, the views it
 * adds and the AdWebviewActivity intents it starts. Splash and banner views from the ad SDK are
 * looked for as the last child of the activity content view. Launch and dialog views are looked
 * for as the last child of the window's decor view. Each call idles 50 ms so posted work has run,
 * and longer idles move countdowns and animations along.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.Engine;
import com.dorrobex.module.ad.AdWebviewActivity;
import com.dorrobex.sdk.goodAdModule.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YJAdModuleTest {
    private Engine engine;
    private ViewGroup content;
    private ViewGroup window;

    @Before
    public void setUp() {
        engine = new Engine();
        content = engine.activity.findViewById(android.R.id.content);
        window = (ViewGroup) engine.activity.getWindow().getDecorView();
    }

    private List<JSONObject> call(String name, String json) throws Exception {
        List<JSONObject> results = engine.call("YJAdModule", name, json);
        engine.idle(50);
        return results;
    }

    private String codes(List<JSONObject> results) {
        StringBuilder codes = new StringBuilder();
        for (JSONObject result : results) {
            // A result without a code counts as 0, so here it cannot be told apart from a click.
            codes.append(result.optInt("code")).append(' ');
        }
        return codes.toString().trim();
    }

    private View last(ViewGroup group) {
        return group.getChildAt(group.getChildCount() - 1);
    }

    private void tap(View view, float y) {
        // A down and an up at x 10 and the given height, so a test can choose where in the view
        // the tap lands.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    private void assertWebPageOpened(String url, String color, String title) {
        // Takes the next started activity, so each opened page is consumed once and a later check
        // sees only later pages.
        Intent intent = shadowOf(engine.activity).getNextStartedActivity();
        assertEquals(AdWebviewActivity.class.getName(), intent.getComponent().getClassName());
        // Joins url, colour and title into one string so that a failure shows all three.
        assertEquals(url + " " + color + " " + title, intent.getStringExtra("url") + " "
                + intent.getStringExtra("topBarColor") + " " + intent.getStringExtra("title"));
    }

    @Test
    public void splashAdDoesNothingBeforeInitTTAd() throws Exception {
        // Before initTTAd the splash request sends no result at all; afterwards it sends code 1.
        assertEquals("", codes(call("addTTSplashAd", "{\"codeId\":\"887\"}")));
        call("initTTAd", "{\"appId\":\"5001\"}");
        assertEquals("1", codes(call("addTTSplashAd", "{\"codeId\":\"887\"}")));
    }

    @Test
    public void splashAdLiesAtItsRectAndReportsShowClickSkipAndCountdownEnd() throws Exception {
        call("initTTAd", "{\"appId\":\"5001\"}");
        List<JSONObject> splash = call("addTTSplashAd", "{\"codeId\":\"887\",\"rect\":{\"x\":10,\"y\":20,\"w\":300,\"h\":400}}");
        FrameLayout view = (FrameLayout) last(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // rect maps to the frame's left and top margins and to its width and height in the content
        // view.
        assertEquals("10 20 300 400", params.leftMargin + " " + params.topMargin + " " + params.width + " " + params.height);
        view.performClick();
        view.getChildAt(1).performClick();
        // The splash sends 1 when it shows, 0 on a click on the splash and 2 on a click on its
        // second child.
        assertEquals("1 0 2", codes(splash));

        List<JSONObject> second = call("addTTSplashAd", "{\"codeId\":\"887\"}");
        engine.idle(5000);
        // Left alone for 5000 ms, the splash sends 3 after its 1.
        assertEquals("1 3", codes(second));
        // An empty codeId answers -1.
        assertEquals("-1", codes(call("addTTSplashAd", "{\"codeId\":\"\"}")));
    }

    @Test
    public void removeTTSplashAdFadesTheSplashOut() throws Exception {
        call("initTTAd", "{\"appId\":\"5001\"}");
        call("addTTSplashAd", "{\"codeId\":\"887\"}");
        View view = last(content);
        engine.idle(300);
        engine.call("YJAdModule", "removeTTSplashAd", "{}");
        // Remove is asked for twice, the first time without idling, so the second request arrives
        // while the splash is already leaving.
        call("removeTTSplashAd", "{}");
        engine.idle(100);
        // 100 ms into the removal the splash is partly faded and scaled up; 600 ms later it has
        // left its parent.
        assertTrue(view.getAlpha() < 1 && view.getScaleX() > 1);
        engine.idle(600);
        assertNull(view.getParent());
    }

    @Test
    public void bannerAdIsRenderedAtItsRectAndRemoved() throws Exception {
        call("initTTAd", "{\"appId\":\"5001\"}");
        List<JSONObject> banner = call("addTTBannerAd", "{\"codeId\":\"945\",\"size\":{\"w\":320,\"h\":50},\"rect\":{\"y\":400,\"h\":50}}");
        View view = last(content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // A rect without x gives a left margin of 0, and a rect without w gives the full screen
        // width.
        assertEquals("0 400 50", params.leftMargin + " " + params.topMargin + " " + params.height);
        assertEquals(engine.activity.getResources().getDisplayMetrics().widthPixels, params.width);
        view.performClick();
        assertEquals("1 0", codes(banner));
        call("removeTTBannerAd", "{}");
        assertNull(view.getParent());

        // No size answers -2; an empty codeId with a size answers -1.
        assertEquals("-2", codes(call("addTTBannerAd", "{\"codeId\":\"945\"}")));
        assertEquals("-1", codes(call("addTTBannerAd", "{\"codeId\":\"\",\"size\":{\"w\":320,\"h\":50}}")));
    }

    @Test
    public void launchCountsDownOverTheWindowAndATapInItsClickAreaOpensTheLink() throws Exception {
        List<JSONObject> launch = call("launch", "{\"content\":\"fs://ad.png\",\"duration\":3}");
        ViewGroup splash = (ViewGroup) last(window);
        TextView skip = (TextView) splash.getChildAt(1);
        // The second child counts down from the duration, showing 3 and then 2 after a second;
        // after 3 s in all the launch sends 0 and leaves the window.
        assertEquals("跳过 3", skip.getText().toString());
        engine.idle(1000);
        assertEquals("跳过 2", skip.getText().toString());
        engine.idle(2000);
        assertEquals("0", codes(launch));
        assertNull(splash.getParent());

        launch = call("launch", "{\"content\":\"fs://ad.png\",\"skipType\":1,\"openUrl\":\"https://ad.example/\",\"title\":\"Sale\",\"topBarColor\":\"#FF0000\"}");
        splash = (ViewGroup) last(window);
        View media = splash.getChildAt(0);
        // At 70% of the media's height the tap is outside the click area and starts nothing; at
        // 80% it opens openUrl with the title and colour given.
        tap(media, media.getHeight() * 0.7f);
        assertNull(shadowOf(engine.activity).getNextStartedActivity());
        tap(media, media.getHeight() * 0.8f);
        assertWebPageOpened("https://ad.example/", "#FF0000", "Sale");
        // Skipping also sends 0 and removes the splash.
        splash.getChildAt(1).performClick();
        assertEquals("0", codes(launch));
        assertNull(splash.getParent());
    }

    @Test
    public void launchKeepsItsMediaForTheNextLaunch() throws Exception {
        File served = new File(engine.activity.getFilesDir(), "web/ad.png");
        served.getParentFile().mkdirs();
        Files.copy(new File("src/main/res/drawable/skip_bg.png").toPath(), served.toPath());
        String json = "{\"content\":\"" + Engine.serve(served.getParentFile()) + "ad.png\"}";
        call("launch", json);
        // The first launch stores its media under the media key of the ad_splash preferences. The
        // served file is then deleted, so the second launch can only show that stored copy.
        engine.await(() -> engine.activity.getSharedPreferences("ad_splash", 0).contains("media"));
        served.delete();
        call("launch", json);
        ImageView image = (ImageView) ((ViewGroup) last(window)).getChildAt(0);
        // Waits until the drawable shown first has been replaced, then checks the bitmap width of
        // the stored image.
        engine.await(() -> image.getDrawable().getIntrinsicWidth() != 64);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void dialogPagesOpenTheirLinkAndTheCloseButtonClosesIt() throws Exception {
        String page = "{\"imgurl\":\"fs://none.png\",\"linkurl\":\"https://ad.example/1\",\"title\":\"One\",\"topBarColor\":\"#00FF00\"}";
        // replace turns every 1 into 2, so the second page differs from the first only in its
        // link.
        call("dialog", "{\"data\":[" + page + "," + page.replace("1", "2") + "]}");
        View dialog = last(window);
        ViewPager pager = dialog.findViewById(R.id.viewPager);
        Drawable loading = engine.activity.getDrawable(R.drawable.loading_default);
        assertEquals(2, pager.getAdapter().getCount());
        ImageView image = (ImageView) pager.getChildAt(0);
        // Drawables are compared by constant state because getDrawable makes a new instance on
        // each call. The image waits out the loading drawable, and since the file does not exist
        // it ends on load_failure.
        engine.await(() -> image.getDrawable().getConstantState() != loading.getConstantState());
        assertSame(engine.activity.getDrawable(R.drawable.load_failure).getConstantState(), image.getDrawable().getConstantState());
        image.performClick();
        assertWebPageOpened("https://ad.example/1", "#00FF00", "One");
        // A click on a page opens its link and dismisses the dialog.
        assertNull(dialog.getParent());

        call("dialog", "{\"data\":[" + page + "]}");
        dialog = last(window);
        dialog.findViewById(R.id.iv_close).performClick();
        assertNull(dialog.getParent());
        int children = window.getChildCount();
        call("dialog", "{\"data\":[]}");
        // An empty data list adds no dialog.
        assertEquals(children, window.getChildCount());
    }
}
