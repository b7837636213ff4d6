/*
 * Opens a Flutter screen on a cached engine and, once the first Flutter frame is drawn, gives it a
 * white status bar and passes the requested route to FlutterTools. open packs the engine id, route
 * and keep-engine flag into the intent. The two engine extras use the key names FlutterActivity
 * itself reads, so an engine must already be cached under "default_engine_id" before open is
 * called.
 */
package com.veltefen.bighealthjava.flutterpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class FlutterStartActivity extends FlutterActivity {
    static final String EXTRA_DESTROY_ENGINE_WITH_ACTIVITY = "destroy_engine_with_activity";
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    static final String EXTRA_ROUTE = "extra_route";

    /**
     * Passing false for destroy-engine keeps the cached engine alive after this activity finishes,
     * so the next open reuses it.
     */
    public static void open(Context context, String route) {
        Intent intent = new Intent(context, FlutterStartActivity.class)
                .putExtra(EXTRA_CACHED_ENGINE_ID, "default_engine_id")
                .putExtra(EXTRA_ROUTE, route)
                .putExtra(EXTRA_DESTROY_ENGINE_WITH_ACTIVITY, false);
        context.startActivity(intent);
    }

    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        // setStatusBarColor exists only from API 21, and it shows only when the translucent flag
        // is cleared and the window draws the system bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));

        }
        // The route is read back from the launching intent, so it is null when the activity was
        // started without open.
        FlutterTools.setInitRoute(getIntent().getStringExtra(EXTRA_ROUTE));
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Registers every plugin on the engine handed in, which here is the cached one.
        GeneratedPluginRegistrant.registerWith(flutterEngine);

    }
}
