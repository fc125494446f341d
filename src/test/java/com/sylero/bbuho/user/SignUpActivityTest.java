package com.sylero.bbuho.user;

import static com.sylero.bbuho.Steps.signUp;
import static com.sylero.bbuho.user.LoginActivityTest.toasted;
import static org.junit.Assert.assertTrue;

import com.sylero.bbuho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void signUpChecksEveryFieldTheMatchAndATakenEmail() {
        Host host = Host.launch();
        String taken = signUp(host, "Rider");
        host.click(R.id.tv_login_sign).type(R.id.et_sign_username, "Rider").type(R.id.et_sign_email, "new@example.com")
                .type(R.id.et_sign_pwd, "secret1").click(R.id.tv_sign_up);
        assertTrue(toasted(R.string.sign_up_email_empty));

        host.type(R.id.et_sign_re_password, "secret2").click(R.id.tv_sign_up);
        assertTrue(toasted(R.string.password_entries_must_match));

        host.type(R.id.et_sign_email, taken).type(R.id.et_sign_re_password, "secret1").click(R.id.tv_sign_up);
        host.waitFor(() -> "This email has been registered!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.activity() instanceof SignUpActivity);
    }
}
