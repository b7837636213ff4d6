/*
 * Hosts the login flow: its layout holds a navigation host fragment and Up navigation is handed to
 * that host's NavController. The activity warms the shared Flutter engine on init and releases it
 * on destroy, the same pairing IndexActivity uses.
 */
package com.veltefen.bighealthjava.pages;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;

public class LoginActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FlutterTools.preWarmFlutterEngine(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // navigateUp returns false at the graph's start destination, which lets the system fall
        // back to its default Up handling.
        NavController controller = NavHostFragment.findNavController(getSupportFragmentManager().findFragmentById(R.id.login_nav_host_fragment));
        return controller.navigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        FlutterTools.destroyEngine();
    }
}
