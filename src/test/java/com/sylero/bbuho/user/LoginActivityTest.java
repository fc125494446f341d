package com.sylero.bbuho.user;

import static org.junit.Assert.assertEquals;

import com.sylero.bbuho.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void logInWithEmptyFieldsAsksForThem() {
        Host host = Host.launch();
        assertEquals(LoginActivity.class, host.activity().getClass());
        host.type(R.id.et_login_email, "rider@example.com").click(R.id.tv_login);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_email_pwd_empty),
                ShadowToast.getTextOfLatestToast());
    }
}
