package com.sylero.bbuho.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sylero.bbuho.R;
import com.sylero.bbuho.Steps;
import com.sylero.bbuho.challenge.ChallengeMainActivity;
import com.sylero.bbuho.fragments.ChallengeFragment;
import com.sylero.bbuho.fragments.FriendsFragment;
import com.sylero.bbuho.fragments.LightsFragment;
import com.sylero.bbuho.fragments.MoreFragment;
import com.sylero.bbuho.fragments.VehicleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void skipShowsTheVehicleTabAndEachTabOpens() {
        Host host = Host.launch().click(R.id.tv_login_skip);
        assertEquals(MainActivity.class, host.activity().getClass());
        assertTrue(host.view(R.id.main_bottom_rg).isShown());
        assertEquals(VehicleFragment.class, shownTab(host).getClass());
        Fragment vehicle = shownTab(host);
        int[] tabs = {R.id.main_lights, R.id.main_friends, R.id.main_challenge, R.id.main_more, R.id.main_vehicle};
        Class<?>[] shown = {LightsFragment.class, FriendsFragment.class, ChallengeFragment.class, MoreFragment.class,
                VehicleFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            host.click(tabs[i]);
            assertEquals(shown[i], shownTab(host).getClass());
        }
        // shown again, not made again: the tab keeps its receivers and threads
        assertSame(vehicle, shownTab(host));
    }

    @Test
    public void aRecreatedMainShowsEachTabOnce() {
        // turned on the More tab, the screen is made again from its saved state: the restored tabs, no new ones
        Host host = Host.launch().click(R.id.tv_login_skip).click(R.id.main_more);
        host.activity().recreate();
        assertEquals(MoreFragment.class, shownTab(host.settle()).getClass());
        assertEquals(LightsFragment.class, shownTab(host.click(R.id.main_lights)).getClass());
        assertEquals(3, ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments().size());
        // the Challenge tab likewise keeps its restored sub-tab
        host.click(R.id.main_challenge).activity().recreate();
        assertEquals(1, shownTab(host.settle()).getChildFragmentManager().getFragments().size());
    }

    @Test
    public void aClosedScreenIsLetGo() {
        // the challenge screens hand themselves to the app; closed, they are kept no longer
        Host host = Host.launch();
        Steps.logIn(host, Steps.signUp(host, "rider" + System.nanoTime()), "secret1");
        host.click(R.id.main_challenge).click(R.id.challenge_create);
        WeakReference<Activity> challenge = new WeakReference<>(host.activity());
        assertTrue(challenge.get() instanceof ChallengeMainActivity);
        host.back();
        for (int i = 0; i < 10 && challenge.get() != null; i++) {
            System.gc();
        }
        assertNull(challenge.get());
    }

    /** The one tab of the bottom bar that is shown. */
    private static Fragment shownTab(Host host) {
        Fragment shown = null;
        for (Fragment fragment : ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fragment_container && fragment.isVisible()) {
                assertEquals(null, shown);
                shown = fragment;
            }
        }
        return shown;
    }
}
