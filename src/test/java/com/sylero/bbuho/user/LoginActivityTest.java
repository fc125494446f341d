package com.sylero.bbuho.user;

import static com.sylero.bbuho.Steps.logIn;
import static com.sylero.bbuho.Steps.signUp;
import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.Profile;
import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static boolean toasted(int id) {
        return text(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @After
    public void signOutOfFacebook() {
        Profile.setCurrentProfile(null);
    }

    @Test
    public void signUpLogOutAndLogInWithThatEmail() {
        Host host = Host.launch();
        String email = signUp(host, "Rider");
        assertTrue(toasted(R.string.sign_up_succed));
        assertTrue(host.screen().contains(email));
        assertFalse(MyApplication.preferences.contains("password"));

        Host again = Host.launch().type(R.id.et_login_email, email).type(R.id.et_login_pwd, "wrong").click(R.id.tv_login);
        again.waitFor(() -> toasted(R.string.login_email_pwd_error));
        assertTrue(again.activity() instanceof LoginActivity);
        assertFalse(MyApplication.preferences.getBoolean("isLogin", false));

        logIn(Host.launch(), email, "secret1");
        assertTrue(MyApplication.preferences.getBoolean("isLogin", false));
        assertEquals(email, MyApplication.preferences.getString("name", ""));
        assertEquals("Rider", MyApplication.preferences.getString("username", ""));
        assertEquals("1993/07/15", MyApplication.preferences.getString("age", ""));
        assertFalse(MyApplication.preferences.getString("token", "").isEmpty());
        assertFalse(MyApplication.preferences.contains("password"));
    }

    @Test
    public void skipOpensTheAppAsAGuest() {
        Host host = Host.launch().click(R.id.tv_login_skip);
        assertTrue(host.activity() instanceof MainActivity);
        assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_SKIP, false));
        assertFalse(MyApplication.preferences.getBoolean("isLogin", false));

        MyApplication.preferences.edit().clear().commit();
        host = Host.launch().click(R.id.tv_login_sign).click(R.id.tv_sign_skip);
        assertTrue(host.activity() instanceof MainActivity);
        assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_SKIP, false));
    }

    @Test
    public void facebookSignsInTheProfileSetAndNobodyWithoutOne() {
        Host host = Host.launch().click(R.id.tv_login_facebook);
        assertTrue(host.activity() instanceof LoginActivity);
        assertFalse(MyApplication.preferences.getBoolean("isLogin", false));

        Profile.setCurrentProfile(new Profile("fb" + System.nanoTime(), "Ada", "Lovelace"));
        host.click(R.id.tv_login_facebook).waitFor(() -> host.activity() instanceof MainActivity);
        assertTrue(MyApplication.preferences.getBoolean("isLogin", false));
        assertEquals("yes", MyApplication.preferences.getString("facebook", ""));
        assertEquals("Lovelace Ada", MyApplication.preferences.getString("username", ""));
        assertFalse(MyApplication.preferences.getString("userID", "").isEmpty());
    }

    @Test
    public void logInWithEmptyFieldsAsksForThem() {
        Host host = Host.launch();
        host.type(R.id.et_login_email, "rider@example.com").click(R.id.tv_login);
        assertTrue(toasted(R.string.login_email_pwd_empty));
        assertTrue(host.activity() instanceof LoginActivity);
    }
}
