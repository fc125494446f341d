package com.sylero.bbuho.fragments;

import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.sylero.bbuho.R;
import com.sylero.bbuho.Steps;
import com.sylero.bbuho.ui.HelpActivity;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.ui.RankingActivity;
import com.sylero.bbuho.ui.VersionActivity;
import com.sylero.bbuho.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {

    @Test
    public void loggedInMoreShowsTheUsersProfile() {
        String name = "rider" + System.nanoTime();
        Host host = more(logIn(Host.launch(), name));
        host.waitFor(() -> host.screen().startsWith("More\nSettings\n" + name + "\n0.0 (km/h)\n0.0 (km)\nLog out\n"));
        assertEquals(View.GONE, host.view(R.id.more_login).getVisibility());
    }

    @Test
    public void avatarChosenInThePickerIsUploadedAndShown() throws Exception {
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "ride.png"));
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", new File(pictures, "park.png"));
        // a guest's tap asks to log in; a user who refuses the storage stays on More, and may allow it at the next tap
        Host host = more(Host.launch().click(R.id.tv_login_skip)).click(R.id.user_logo);
        assertTrue(host.activity() instanceof LoginActivity);
        more(logIn(host, "rider" + System.nanoTime())).deny(Manifest.permission.READ_EXTERNAL_STORAGE).click(R.id.user_logo);
        assertTrue(host.activity() instanceof MainActivity);
        pick(host.allow(Manifest.permission.READ_EXTERNAL_STORAGE).click(R.id.user_logo), "ride.png");
        pick(host.click(R.id.user_logo), "park.png");

        // the next time the user comes, the server gives the last avatar
        Host again = more(logIn(Host.launch(), null));
        again.waitFor(() -> "20x10".equals(size(again.view(R.id.user_logo))));
    }

    /** Picks this one of the two pictures in the open picker and waits for its upload. */
    private static void pick(Host host, String picture) {
        assertTrue(host.screen(), host.screen().matches("Pictures\n(ride.png\npark.png|park.png\nride.png)"));
        ListView images = host.view(android.R.id.list);
        host.waitFor(() -> ((ImageView) ((ViewGroup) images.getChildAt(0)).getChildAt(0)).getDrawable() != null);
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = background.getCompletedTaskCount();
        host.clickText(picture).waitFor(() -> background.getCompletedTaskCount() > done);
        assertTrue(host.activity() instanceof MainActivity);
    }

    @Test
    public void logOutLeavesFacebookAndShowsTheLoggedOutState() {
        Host host = facebookMore();
        assertTrue(host.screen().startsWith("More\nSettings\nRider Ada\n"));
        host.click(R.id.more_login_out);
        assertTrue(host.screen().endsWith("[dialog] " + text(R.string.account_setting_logout_info) + "\nCancel\nOK"));
        host.click(R.id.blt_set_ok_fix);
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(host.screen().startsWith("More\nSettings\n0.0 km/h\n0.0 km\nLog in\nSign up\nMy ranking\n"));
        assertLoggedOut(host);
    }

    @Test
    public void logOutAfterTheFacebookSessionEndedLogsOutToo() {
        Host host = facebookMore();
        LoginManager.getInstance().logOut();
        assertLoggedOut(host.click(R.id.more_login_out).click(R.id.blt_set_ok_fix));
    }

    private static Host facebookMore() {
        Profile.setCurrentProfile(new Profile("fb" + System.nanoTime(), "Ada", "Rider"));
        Host host = Host.launch().click(R.id.tv_login_facebook);
        return more(host.waitFor(() -> host.activity() instanceof MainActivity));
    }

    /** The settings icon asks to log in, and More stays logged out when it shows again. */
    private static void assertLoggedOut(Host host) {
        assertTrue(host.click(R.id.top_info).activity() instanceof LoginActivity);
        assertTrue(host.back().screen().startsWith("More\nSettings\n0.0 (km/h)\n0.0 (km)\nLog in\nSign up\nMy ranking\n"));
    }

    @Test
    public void rankingAsksGuestsToLogInAndShowsTheUsersFinishedChallenges() {
        Host host = more(Host.launch().click(R.id.tv_login_skip)).click(R.id.ll_more_info_ranking);
        assertTrue(host.activity() instanceof LoginActivity);
        more(logIn(host, "rider" + System.nanoTime())).click(R.id.ll_more_info_ranking);
        assertTrue(host.activity() instanceof RankingActivity);
        host.waitFor(() -> host.screen().equals("My ranking\n" + text(R.string.ranking_none)));
    }

    @Test
    public void helpShowsTheHelpText() {
        Host host = more(Host.launch().click(R.id.tv_login_skip)).click(R.id.ll_more_info_help);
        assertTrue(host.activity() instanceof HelpActivity);
        assertEquals("Help\n" + text(R.string.help_text), host.screen());
    }

    @Test
    public void versionShowsTheAppsVersionName() {
        Host host = more(Host.launch().click(R.id.tv_login_skip)).click(R.id.ll_more_info_version);
        assertTrue(host.activity() instanceof VersionActivity);
        assertEquals("Version\nbbuho\nVersion 1.0", host.screen());
    }

    @Test
    public void shareOffersTheShareTextToOtherApps() {
        Host host = more(Host.launch().click(R.id.tv_login_skip)).click(R.id.ll_more_info_share);
        Intent chooser = host.sent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(text(R.string.share_text), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    /** Signs up a new user with this name and logs in with secret1 as the account the login screen shows; with no name, the saved account. */
    static Host logIn(Host host, String name) {
        if (name != null) {
            Steps.signUp(host, name);
        }
        return Steps.logIn(host.type(R.id.et_login_pwd, "secret1"), null, null);
    }

    static Host more(Host host) {
        return host.click(R.id.main_more);
    }

    private static String size(View view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view).getDrawable();
        return drawable == null ? null : drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
    }
}
