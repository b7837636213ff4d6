// Plain stand-in for Flutter's io.flutter.embedding.android.FlutterActivity: the Flutter engine is
// a renderer that is not served, so the screen shows the engine's route as plain text.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/**
 * Opens on the cached engine named by the "cached_engine_id" extra, configures it, reports the
 * first display once and shows the engine's route. The engine is destroyed with the activity only
 * when "destroy_engine_with_activity" is true.
 */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;
    private TextView routeView;
    private boolean uiDisplayed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra("cached_engine_id");
        flutterEngine = FlutterEngineCache.getInstance().get(engineId);
        if (flutterEngine == null) {
            throw new IllegalStateException("The requested cached FlutterEngine did not exist: " + engineId);
        }
        configureFlutterEngine(flutterEngine);
        routeView = new TextView(this);
        setContentView(routeView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!uiDisplayed) {
            uiDisplayed = true;
            onFlutterUiDisplayed();
        }
        routeView.setText(flutterEngine.getNavigationChannel().getRoute());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getIntent().getBooleanExtra("destroy_engine_with_activity", false)) {
            flutterEngine.destroy();
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public void onFlutterUiDisplayed() {
    }
}
