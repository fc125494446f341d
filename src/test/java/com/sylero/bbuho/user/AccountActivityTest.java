package com.sylero.bbuho.user;

import static com.sylero.bbuho.Steps.logIn;
import static com.sylero.bbuho.Steps.signUp;
import static com.sylero.bbuho.user.LoginActivityTest.toasted;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;
import com.sylero.bbuho.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /** Logs a new user in and opens the account page from the More tab's settings icon. */
    private static Host accountPage(String email) {
        Host host = logIn(Host.launch(), email, "secret1").click(R.id.main_more).click(R.id.top_info);
        assertTrue(host.activity() instanceof AccountActivity);
        return host;
    }

    @Test
    public void changeThePasswordFromTheAccountPageAndLogInWithIt() {
        String email = signUp(Host.launch(), "Rider");
        Host host = accountPage(email);
        assertTrue(host.screen().contains(email));
        host.click(R.id.account_change_pwd).type(R.id.enter_old_password, "secret1")
                .type(R.id.enter_new_password, "secret2").type(R.id.confirm_new_password, "secret2")
                .click(R.id.change_password_save);
        host.waitFor(() -> host.activity() instanceof AccountActivity);
        assertTrue(toasted(R.string.password_change_success));
        assertFalse(MyApplication.preferences.contains("password"));

        Host again = Host.launch().type(R.id.et_login_email, email).type(R.id.et_login_pwd, "secret1").click(R.id.tv_login);
        again.waitFor(() -> toasted(R.string.login_email_pwd_error));
        logIn(Host.launch(), email, "secret2");
    }

    @Test
    public void changePasswordChecksTheFieldsTheOldPasswordAndTheMatch() {
        Host host = accountPage(signUp(Host.launch(), "Rider")).click(R.id.account_change_pwd);
        host.type(R.id.enter_old_password, "secret1").type(R.id.enter_new_password, "secret2").click(R.id.change_password_save);
        assertTrue(toasted(R.string.password_pwd_empty));

        host.type(R.id.enter_old_password, "secret9").type(R.id.confirm_new_password, "secret2").click(R.id.change_password_save);
        host.waitFor(() -> toasted(R.string.validation_error_old_password));

        host.type(R.id.enter_old_password, "secret1").type(R.id.confirm_new_password, "secret3").click(R.id.change_password_save);
        assertTrue(toasted(R.string.password_new_pwd_not_match));
        assertTrue(host.activity() instanceof AccountChangePwdActivity);
    }
}
