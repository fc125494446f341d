package com.sylero.bbuho.user;

import static com.sylero.bbuho.user.LoginActivityTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.ui.ResetPwdActivity;
import com.sylero.bbuho.utils.Constants;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Backend;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginZhActivityTest {

    /** Nothing in the app opens the phone login screen: it is started on its own, as a zh build's launcher would. */
    public static Host phoneLogin() {
        Host host = Host.launch();
        return host.start(new Intent(host.activity(), LoginZhActivity.class));
    }

    /** Signs up a new user by phone; returns on the phone login screen. */
    public static String signUp(Host host) {
        String phone = String.valueOf(System.nanoTime());
        host.click(R.id.login_sign).type(R.id.sign_zh_username, "Li").type(R.id.sign_zh_phone, phone)
                .type(R.id.sign_zh_pwd, "secret1").type(R.id.sign_zh_re_password, "secret1").click(R.id.sign_zh_up)
                .waitFor(() -> host.activity() instanceof LoginZhActivity);
        return phone;
    }

    public static void logIn(Host host, String phone, String password) {
        host.type(R.id.login_phone_no, phone).type(R.id.login_pwd_zh, password).click(R.id.login);
    }

    @Test
    public void signUpByPhoneAndLogIn() {
        Host host = phoneLogin();
        String phone = signUp(host);
        assertTrue(toasted(R.string.sign_up_succed));
        assertTrue(host.screen().contains(phone));
        assertFalse(MyApplication.preferences.contains("password"));

        logIn(host, phone, "wrong");
        host.waitFor(() -> toasted(R.string.login_phone_pwd_error));
        assertFalse(MyApplication.preferences.getBoolean("isLogin", false));

        logIn(host, phone, "secret1");
        host.waitFor(() -> host.activity() instanceof MainActivity);
        assertTrue(MyApplication.preferences.getBoolean("isLogin", false));
        assertEquals(phone, MyApplication.preferences.getString("phone", ""));
        assertEquals("Li", MyApplication.preferences.getString("username", ""));
        assertFalse(MyApplication.preferences.contains("password"));
    }

    @Test
    public void forgottenPasswordIsTextedAndLogsIn() {
        Host host = phoneLogin();
        String phone = signUp(host);
        host.click(R.id.login_forgot_zh).type(R.id.reset_pwd_phone, phone).click(R.id.reset_pwd_send);
        host.waitFor(() -> host.activity() instanceof LoginZhActivity);
        assertTrue(toasted(R.string.reset_pwd_sent));

        logIn(host, phone, Backend.start().mail(phone));
        host.waitFor(() -> host.activity() instanceof MainActivity);
    }

    @Test
    public void skipOpensTheAppAsAGuest() {
        Host host = phoneLogin().click(R.id.login_skip);
        assertTrue(host.activity() instanceof MainActivity);
        assertTrue(MyApplication.preferences.getBoolean(Constants.PREFERENCES_SKIP, false));
    }

    @Test
    public void phoneScreensCheckTheirFields() {
        Host host = phoneLogin();
        logIn(host, "", "secret1");
        assertTrue(toasted(R.string.login_phone_pwd_empty));
        String taken = signUp(host);

        host.click(R.id.login_sign).type(R.id.sign_zh_username, "Li").type(R.id.sign_zh_phone, taken)
                .type(R.id.sign_zh_pwd, "secret1").click(R.id.sign_zh_up);
        assertTrue(toasted(R.string.sign_up_email_empty));
        host.type(R.id.sign_zh_re_password, "secret2").click(R.id.sign_zh_up);
        assertTrue(toasted(R.string.password_entries_must_match));
        host.type(R.id.sign_zh_re_password, "secret1").click(R.id.sign_zh_up);
        host.waitFor(() -> "This phone number has been registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.activity() instanceof SignUpZhActivity);

        host.back().click(R.id.login_forgot_zh).click(R.id.reset_pwd_send);
        assertTrue(toasted(R.string.login_phone_empty));
        host.type(R.id.reset_pwd_phone, "0").click(R.id.reset_pwd_send);
        host.waitFor(() -> toasted(R.string.reset_pwd_phone_error));
        assertTrue(host.activity() instanceof ResetPwdActivity);
    }
}
