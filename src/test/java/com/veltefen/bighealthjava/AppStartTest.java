/*
 * Checks under Robolectric that MainActivity, started with no token stored, hands over to
 * LoginActivity and closes. It then checks that the login screen's navigation host shows
 * LoginFirstFragment as a visible first step.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.veltefen.bighealthjava.pages.LoginActivity;
import com.veltefen.bighealthjava.pages.LoginFirstFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void withoutTokenTheLoginScreenOpensOnItsFirstStep() {
        TestSupport.startServers();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity finishes itself after starting the login, so Back does not lead back to it.
        assertTrue(main.isFinishing());

        LoginActivity login = TestSupport.launch(next);
        NavHostFragment host = (NavHostFragment) login.getSupportFragmentManager()
                .findFragmentById(R.id.login_nav_host_fragment);
        // The primary navigation fragment is the destination the host currently shows.
        Fragment shown = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(shown instanceof LoginFirstFragment);
        // isShown is true only when the view and all of its ancestors are visible.
        assertTrue(shown.getView().isShown());
    }
}
