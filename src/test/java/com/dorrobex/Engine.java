/*
 * Drives the modules in a Robolectric activity the way the engine would, for scripts and tests.
 * The fields build the activity, a web view on it and one instance of each module. call looks up a
 * public jsmethod_ method by name and collects the callbacks in a list. idle and await move the
 * main looper's clock, and serve gives local HTTP URLs for files.
 */
package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrobex.audioplayer.UZAudioPlayer;
import com.dorrobex.module.YJAdModule;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the engine's part for the example and the tests, and no more: an activity with a web view,
 * the real modules made with their constructors, and script calls turned into jsmethod_ calls
 * whose callbacks are kept and, when printing, printed as "Module.name -> json".
 */
public class Engine {
    /**
     * Fields initialise in order, so the activity exists before the web view and the modules built
     * on it.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final UZWebView webView = new UZWebView(activity);
    public final UZAudioPlayer audio = new UZAudioPlayer(webView);
    public final YJAdModule ad = new YJAdModule(webView);
    public boolean print;

    public Engine() {
        // Runs after the field initialisers, so the modules already exist. It only needs to come
        // before any player sets a source.
        Device.install();
    }

    /** Calls jsmethod_name of the module with the JSON; the list fills with the call's callbacks. */
    public List<JSONObject> call(String module, String name, String json) throws Exception {
        final String tag = module + "." + name;
        // Synchronized because callbacks may arrive from background threads while the test reads
        // the list. The list is returned live, so callbacks that come after call returns still
        // land in it.
        final List<JSONObject> results = Collections.synchronizedList(new ArrayList<JSONObject>());
        // Any module name other than YJAdModule goes to the audio player.
        UZModule target = module.equals("YJAdModule") ? ad : audio;
        UZModuleContext context = new UZModuleContext(webView, new JSONObject(json), (result, deleteCallback) -> {
            results.add(result);
            if (print) {
                System.out.println(tag + " -> " + result);
            }
        });
        // The method must be public and take just a UZModuleContext. Any exception it throws comes
        // out wrapped in InvocationTargetException.
        target.getClass().getMethod("jsmethod_" + name, UZModuleContext.class).invoke(target, context);
        return results;
    }

    /** Lets millis pass on the main looper's clock, and in real time for work off the main thread. */
    public void idle(long millis) throws InterruptedException {
        // Moves in 10 ms steps with 1 ms of real sleep each, giving other threads time to post.
        // For example, idle(25) advances 10, 10 and then 5 ms.
        for (long passed = 0; passed < millis; passed += 10) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - passed)));
        }
    }

    /** Idles until the condition holds, for ten seconds of real time at most. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        // Returns quietly when time runs out, so the caller must check the condition again itself.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(10);
        }
    }

    /** Serves the folder's files over HTTP on this machine; returns its base URL. */
    public static String serve(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 sends no body. This is used for a missing file's 404 and also for an
            // empty file.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // The server is left running for the rest of the test run.
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }
}
