package com.sylero.bbuho.friendsui;

import static com.sylero.bbuho.Steps.signUp;
import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.Steps;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.user.LoginZhActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    private final String tag = Long.toString(System.nanoTime(), 36);

    @Test
    public void searchFindsAUserAndSendsThemARequest() {
        signUp(Host.launch(), "Zed" + tag);
        Host host = search(logIn(signUp(Host.launch(), "Max" + tag)), "zed", "zed" + tag);
        assertEquals(R.mipmap.add_friends_iv, image(row(host, R.id.add_friends_listView, "Zed" + tag).findViewById(R.id.add_friends_iv)));
        ask(host, "Zed" + tag);
        assertEquals(text(R.string.search_friends_succeed), ShadowToast.getTextOfLatestToast());
        // typed on before "zed" was answered: only what the whole text finds, once
        assertEquals(1, ((ListView) host.view(R.id.add_friends_listView)).getCount());
        // the request stays sent when the search is opened again
        search(host.back(), "zed" + tag);
        assertEquals(R.mipmap.waiting, image(row(host, R.id.add_friends_listView, "Zed" + tag).findViewById(R.id.add_friends_iv)));
    }

    @Test
    public void acceptedRequestsMakeFriendsListedByName() {
        String zed = signUp(Host.launch(), "Zed" + tag);
        String amy = signUp(Host.launch(), "Amy" + tag);
        String max = signUp(Host.launch(), "Max" + tag);
        Host host = search(logIn(max), tag);
        ask(host, "Zed" + tag, "Amy" + tag);
        answer(zed, "Max" + tag, R.id.message_accept);
        answer(amy, "Max" + tag, R.id.message_accept);
        Host other = logIn(zed);
        other.waitFor(() -> friends(other).contains("Max" + tag));
        Host me = logIn(max);
        me.waitFor(() -> friends(me).contains("Zed" + tag));
        assertEquals("Amy" + tag + "\nZed" + tag + "\n", friends(me));
        // the letter bar shows the letter under the finger, the first friend's
        View bar = me.view(R.id.sidrbar);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 1, 0));
        assertEquals("A", ((TextView) me.view(R.id.dialog)).getText().toString());
        assertTrue(me.view(R.id.dialog).isShown());
        // a search cleared before its answer: the friends once; then typed on within two seconds: what the whole text finds
        me.type(R.id.search_friends_et, "amy" + tag).type(R.id.search_friends_et, "");
        me.waitFor(() -> friends(me).equals("Amy" + tag + "\nZed" + tag + "\n"));
        me.type(R.id.search_friends_et, tag).type(R.id.search_friends_et, "zed" + tag);
        me.waitFor(() -> friends(me).equals("Zed" + tag + "\n"));
    }

    @Test
    public void theLetterBarMovesTheListToTheFirstFriendOfTheLetter() {
        String[] names = {"Amy", "Ben", "Cal", "Cat", "Dan", "Eve", "Tom", "Wes"};
        String[] emails = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            emails[i] = signUp(Host.launch(), names[i] + tag);
        }
        String max = signUp(Host.launch(), "Max" + tag);
        Host host = logIn(max);
        for (String name : names) {
            ask(search(host, name + tag), name + tag);
            host.back();
        }
        for (String email : emails) {
            answer(email, "Max" + tag, R.id.message_accept);
        }
        Host me = logIn(max);
        ListView list = me.view(R.id.lv_contact);
        me.waitFor(() -> list.getCount() == names.length);
        touch(me, 'C');
        assertEquals(2, list.getFirstVisiblePosition());
        // no friend's name starts with Q: the list stays
        touch(me, 'Q');
        assertEquals(2, list.getFirstVisiblePosition());
        touch(me, 'A');
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test
    public void contactsListTheUsersToAddAndTheOthersToInvite() {
        Host li = LoginZhActivityTest.phoneLogin();
        String phone = LoginZhActivityTest.signUp(li);
        String other = LoginZhActivityTest.signUp(li);
        Host.addContact("Li at work", phone);
        Host.addContact("Li at home", other);
        Host.addContact("Bob", "5550100");
        // without the permission to read the contacts, the list stays empty
        Host host = logIn(signUp(Host.launch(), "Max" + tag)).click(R.id.top_info).click(R.id.contacts);
        host.waitFor(() -> !host.view(R.id.has_sign_listView).isShown());
        assertTrue(host.screen(), !host.screen().contains("Bob"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        host.back().click(R.id.contacts).waitFor(() -> host.screen().contains("Bob"));
        assertTrue(host.screen(), host.screen().contains("Li\n" + phone + "\n" + text(R.string.contacts_add) + "\n"
                + "Li\n" + other + "\n" + text(R.string.contacts_add) + "\nBob\n5550100\n" + text(R.string.contacts_share)));
        // both users are asked, one after the other: each row shows it waits
        int toasts = ShadowToast.shownToastCount();
        host.clickText(text(R.string.contacts_add)).waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        host.clickText(text(R.string.contacts_add)).waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertTrue(host.screen(), host.screen().contains("Li\n" + phone + "\n" + text(R.string.contacts_waiting) + "\n"
                + "Li\n" + other + "\n" + text(R.string.contacts_waiting) + "\n"));
        assertEquals(text(R.string.search_friends_succeed), ShadowToast.getTextOfLatestToast());
        host.clickText(text(R.string.contacts_share));
        assertEquals(Uri.parse("smsto:5550100"), host.sent().getData());

        Host me = LoginZhActivityTest.phoneLogin();
        LoginZhActivityTest.logIn(me, phone, "secret1");
        me.waitFor(() -> me.activity() instanceof MainActivity).click(R.id.main_friends);
        me.waitFor(() -> image(me.view(R.id.top_back)) == R.mipmap.message_info).click(R.id.top_back);
        me.waitFor(() -> me.screen().contains("Max" + tag));
    }

    @Test
    public void friendsProfileShowsTheirNumbers() {
        Host host = logIn(askZed(R.id.message_accept)[1]);
        host.waitFor(() -> friends(host).contains("Zed" + tag));
        tap(host, R.id.lv_contact, "Zed" + tag, R.id.social_item);
        host.waitFor(() -> host.screen().contains("Zed" + tag) && host.view(R.id.no_ranking).isShown());
        assertEquals("0.0(km)", ((TextView) host.view(R.id.friends_info_odo)).getText().toString());
        assertEquals("0.0(km/h)", ((TextView) host.view(R.id.friends_info_avgspeed)).getText().toString());
    }

    @Test
    public void refusedRequestLeavesThemStrangers() {
        String[] users = askZed(R.id.message_refuse);
        Host other = logIn(users[0]);
        other.waitFor(() -> other.view(R.id.no_friends).isShown());
        Host host = logIn(users[1]);
        host.waitFor(() -> host.view(R.id.no_friends).isShown());
        search(host, "zed" + tag);
        assertEquals(R.mipmap.add_friends_iv, image(row(host, R.id.add_friends_listView, "Zed" + tag).findViewById(R.id.add_friends_iv)));
    }

    @Test
    public void guestIsAskedToLogIn() {
        Host host = Host.launch().click(R.id.tv_login_skip).click(R.id.main_friends);
        assertTrue(host.screen(), host.screen().contains("[dialog] " + text(R.string.challenge_no_log)));
        host.click(R.id.tv_ok).click(R.id.top_info);
        assertEquals(text(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, host.activity().getClass());
    }

    /** Zed and Max sign up, Max asks Zed to be friends, Zed answers with this button; returns their emails. */
    private String[] askZed(int button) {
        String zed = signUp(Host.launch(), "Zed" + tag);
        String max = signUp(Host.launch(), "Max" + tag);
        ask(search(logIn(max), "zed" + tag), "Zed" + tag);
        answer(zed, "Max" + tag, button);
        return new String[] {zed, max};
    }

    /** Logs in from the app's start and opens the Friends tab. */
    private static Host logIn(String email) {
        return Steps.logIn(Host.launch(), email, "secret1").click(R.id.main_friends);
    }

    /** From the Friends tab, opens Add friends and searches the users for the text typed in these steps, one after another. */
    private static Host search(Host host, String... texts) {
        host.click(R.id.top_info);
        for (String text : texts) {
            host.type(R.id.search_friends_et, text);
        }
        return host.waitFor(() -> ((ListView) host.view(R.id.add_friends_listView)).getChildCount() > 0);
    }

    /** On Add friends, sends these users a request each, each after the answer (a toast) to the one before. */
    private static void ask(Host host, String... names) {
        for (String name : names) {
            int toasts = ShadowToast.shownToastCount();
            tap(host, R.id.add_friends_listView, name, R.id.add_friends_iv);
            host.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
        }
    }

    /** Logs in as this user, sees the request badge, and answers the request from this name in Messages. */
    private static Host answer(String email, String from, int button) {
        Host host = logIn(email);
        host.waitFor(() -> image(host.view(R.id.top_back)) == R.mipmap.message_info);
        // the user leaves the app and comes back before the requests are shown: each shows once
        ListView list = host.click(R.id.top_back).view(R.id.messages);
        host.waitOnReturn(() -> list.getCount() > 0, 10);
        assertEquals(1, list.getCount());
        tap(host, R.id.messages, from, button);
        host.waitFor(() -> host.view(R.id.messages_no_info).isShown());
        return host.back().waitFor(() -> image(host.view(R.id.top_back)) == R.mipmap.message_nodata);
    }

    /** Touches this letter on the Friends tab's letter bar and lifts the finger. */
    private static void touch(Host host, char letter) {
        View bar = host.view(R.id.sidrbar);
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) / 27 * bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        host.settle();
    }

    /** The row of a list that shows this text. */
    private static View row(Host host, int list, String text) {
        ListView rows = host.view(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + host.screen());
    }

    private static void tap(Host host, int list, String text, int id) {
        row(host, list, text).findViewById(id).performClick();
        host.settle();
    }

    /** The text a row or list shows, one line a label. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    private static String friends(Host host) {
        return texts(host.view(R.id.lv_contact));
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }
}
