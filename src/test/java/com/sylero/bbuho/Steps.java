package com.sylero.bbuho;

import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.user.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import stubs.Host;

/** What many tests do through the app: a new user signs up and logs in; and the app's texts. */
public class Steps {

    /** On the login screen, a new user of this name signs up with a new email and secret1; returns the email, back there. */
    public static String signUp(Host host, String name) {
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        host.click(R.id.tv_login_sign).type(R.id.et_sign_username, name).type(R.id.et_sign_email, email)
                .type(R.id.et_sign_pwd, "secret1").type(R.id.et_sign_re_password, "secret1").click(R.id.tv_sign_up)
                .waitFor(() -> host.activity() instanceof LoginActivity);
        return email;
    }

    /** On the login screen, logs in (with no email, as the account it shows) and waits for the tabs. */
    public static Host logIn(Host host, String email, String password) {
        if (email != null) {
            host.type(R.id.et_login_email, email).type(R.id.et_login_pwd, password);
        }
        return host.click(R.id.tv_login).waitFor(() -> host.activity() instanceof MainActivity);
    }

    public static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
