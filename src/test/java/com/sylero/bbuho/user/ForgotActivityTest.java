package com.sylero.bbuho.user;

import static com.sylero.bbuho.Steps.logIn;
import static com.sylero.bbuho.Steps.signUp;
import static com.sylero.bbuho.user.LoginActivityTest.toasted;
import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;
import com.sylero.bbuho.ui.CheckEmailActivity;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Backend;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {

    @Test
    public void forgottenPasswordIsMailedAndLogsIn() {
        String email = signUp(Host.launch(), "Rider");
        Host host = Host.launch().click(R.id.tv_login_forgot).type(R.id.forgot_email, email).click(R.id.forgot_send);
        host.waitFor(() -> host.activity() instanceof CheckEmailActivity);
        host.click(R.id.check_email_login);
        assertTrue(host.activity() instanceof LoginActivity);

        logIn(Host.launch(), email, Backend.start().mail(email));
        assertTrue(MyApplication.preferences.getBoolean("isLogin", false));
    }

    @Test
    public void forgotAsksForARegisteredEmail() {
        Host host = Host.launch().click(R.id.tv_login_forgot).click(R.id.forgot_send);
        assertTrue(toasted(R.string.login_email_empty));

        host.type(R.id.forgot_email, "nobody" + System.nanoTime() + "@example.com").click(R.id.forgot_send);
        host.waitFor(() -> toasted(R.string.forgot_password_email_error));
        assertTrue(host.activity() instanceof ForgotActivity);
    }
}
