package com.sylero.bbuho.challenge;

import static com.sylero.bbuho.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylero.bbuho.R;
import com.sylero.bbuho.Steps;
import com.sylero.bbuho.bluetooth.DiscoverActivityTest;
import com.sylero.bbuho.ui.MainActivity;
import com.sylero.bbuho.ui.RecentGamesActivity;
import com.sylero.bbuho.ui.RulesActivity;
import com.sylero.bbuho.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

import stubs.Backend;
import stubs.Host;
import stubs.Vehicle;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    private Host host;
    private User a, b;

    @Test
    public void aCreatesADistanceChallengeInvitingB() {
        friends();
        host.click(R.id.challenge_create).click(R.id.challenge_rule);
        assertEquals(RulesActivity.class, host.activity().getClass());
        assertTrue(host.screen().contains(text(R.string.rules_text)));
        host.back();
        create(false, 8, b);
        host.back().click(R.id.challenge_in_progress);
        host.waitFor(() -> shows(text(R.string.challenges_by_distance) + " " + a.name + "\nPlayers\n1\n(07:59:..|08:00:00)"));
        Backend.start().passTime(1800);
        host.pull(R.id.id_swipe_ly).waitFor(() -> shows("\n(07:29:..|07:30:00)\n"));

        logIn(b);
        host.waitFor(() -> drawn(R.id.challenge_intent) == R.mipmap.message_info);
        host.click(R.id.challenge_intent).waitFor(() -> host.screen().contains(a.name + "\n" + text(R.string.messages_invite) + " distance"));
    }

    @Test
    public void aInvitesTwoFriendsWithATapEachAndATapMoreTakesOneBack() {
        friends();
        User c = join();
        befriend(c);
        host.click(R.id.challenge_create).click(R.id.select_time);
        ((ListView) host.view(R.id.lv_select_time)).performItemClick(null, 16, 0);
        host.click(R.id.challenge_add_friend).waitFor(() -> shows(b.name) && shows(c.name));
        assertEquals(R.mipmap.waiting, invite(b));
        assertEquals(R.mipmap.waiting, invite(c));
        assertEquals(R.mipmap.challenge_addfriend, invite(b));
        host.click(R.id.challenge_friends_confirm).click(R.id.challenge_start)
                .waitFor(() -> host.activity() instanceof ChallengeRankingActivity);
        logIn(c);
        host.click(R.id.challenge_intent).waitFor(() -> shows(a.name + "\n" + text(R.string.messages_invite)));
        logIn(b);
        host.click(R.id.challenge_intent).waitFor(() -> host.view(R.id.messages_no_info).isShown());
    }

    @Test
    public void bAcceptsOneInvitationAndRefusesAnother() {
        friends();
        create(false, 8, b);
        host.back();
        create(true, 8, b);
        logIn(b);
        host.click(R.id.challenge_intent).waitFor(() -> shows(" distance\n") && shows(" speed\n"));
        // Messages reloads at once, racing its own answer: while the invitation comes back, look again as a user would
        host.click(R.id.message_refuse).waitFor(() -> {
            if (shows(" distance\n")) {
                host.back().click(R.id.challenge_intent);
            }
            return shows(" speed\n") && !shows(" distance\n");
        });
        host.click(R.id.message_accept).waitFor(() -> host.activity() instanceof ChallengeActivity && shows(b.name));
        assertTrue(shows(text(R.string.challenge_by_speed) + "\n[^\n]*\n" + "Players\nDuration\nTime left\n2\n8 hours\n"));
        assertTrue(shows(a.name + "\n" + b.name + "\n"));
        host.back().click(R.id.challenge_in_progress).waitFor(() -> shows(text(R.string.challenges_by_speed)));
        assertFalse(shows(text(R.string.challenges_by_distance)));
        host.waitFor(() -> drawn(R.id.challenge_intent) == R.mipmap.message_nodata);
    }

    @Test
    public void ridesScoreADistanceChallengeByDistanceAndASpeedChallengeByTopSpeed() {
        friends();
        create(false, 8, b);
        host.back();
        create(true, 8, b);
        accept(b, a, 2);
        // B rides 5 s at 15 km/h, then 7 km/h (0.2 km); A rides at 12.3 km/h (0.3 km); each stops at 85 s
        ride(b, 150, 70, "15.0 (km/h)\n0.2 (km)");
        ride(a, 123, 123, "12.3 (km/h)\n0.3 (km)");
        host.click(R.id.main_challenge);
        openRanking(a, false);
        host.waitFor(() -> shows(a.name + "\ndemo PAVILION\n0.3 km\n2\n" + b.name + "\ndemo PAVILION\n0.2 km"));
        host.back();
        openRanking(a, true);
        host.waitFor(() -> shows(b.name + "\ndemo PAVILION\n15.0 km/h\n2\n" + a.name + "\ndemo PAVILION\n12.3 km/h"));
    }

    @Test
    public void aCheersB() {
        friends();
        create(false, 8, b);
        accept(b, a, 1);
        logIn(a);
        openRanking(a, false);
        host.waitFor(() -> shows(b.name)).click(R.id.top_info).waitFor(() -> shows(b.name)).clickText(b.name);
        host.waitFor(() -> shows(b.name + "\n") && shows("Cheer\\(0\\)\nTaunt\\(0\\)")).click(R.id.profile_cheer);
        host.waitFor(() -> shows("Cheer\\(1\\)\nTaunt\\(0\\)"));
    }

    @Test
    public void bInvitedLaterQuitsAndLeavesThePlayers() {
        friends();
        create(false, 8, null);
        host.click(R.id.top_info).waitFor(() -> shows(a.name)).click(R.id.challenge_start_add);
        host.waitFor(() -> shows(b.name)).click(R.id.add_friends).waitFor(() -> ShadowToast.showedToast(text(R.string.challenge_add_successfully)));
        accept(b, a, 1);
        host.waitFor(() -> shows(a.name + "\n" + b.name + "\n")).click(R.id.challenge_activity_quit).click(R.id.blt_set_ok_fix);
        host.waitFor(() -> host.activity() instanceof MainActivity);
        assertEquals(text(R.string.quit_success), ShadowToast.getTextOfLatestToast());
        logIn(a);
        host.click(R.id.challenge_in_progress).waitFor(() -> shows(a.name + "\nPlayers\n1\n"));
    }

    @Test
    public void aChallengePastItsTimeShowsInHistoryAndIsDeletedThere() {
        a = join();
        create(false, 1, null);
        host.back();
        create(true, 1, null);
        Backend.start().passTime(3600);
        host.back().pull(R.id.id_swipe_ly).waitFor(() -> shows(text(R.string.challenge_by_distance) + " of " + a.name));
        // More's ranking lists it too, with the user's rank
        host.click(R.id.main_more).click(R.id.ll_more_info_ranking)
                .waitFor(() -> shows(text(R.string.challenge_by_distance) + " of " + a.name));
        assertEquals(R.mipmap.ranking_one, drawn(R.id.item_rank_bg));
        host.back().click(R.id.main_challenge).click(R.id.challenge_in_progress).waitFor(() -> shows(text(R.string.no_in_progress)));
        host.click(R.id.challenge_history_record);
        host.view(R.id.ranking_item).performLongClick();
        host.click(R.id.blt_set_ok_fix).waitFor(() -> ShadowToast.showedToast(text(R.string.challenge_delete_succeed)));
        // the other one stays listed
        host.waitFor(() -> shows(text(R.string.challenge_by_speed) + " of " + a.name) && !shows(text(R.string.challenge_by_distance)));
        host.view(R.id.ranking_item).performLongClick();
        host.click(R.id.blt_set_ok_fix).pull(R.id.id_swipe_ly).waitFor(() -> shows(text(R.string.no_history_record)));
    }

    @Test
    public void loggedOutCreateAsksToLogIn() {
        host = Host.launch().click(R.id.tv_login_skip).click(R.id.main_challenge);
        assertTrue(shows("\\[dialog\\] " + text(R.string.challenge_no_log)));
        host.click(R.id.tv_ok).click(R.id.challenge_create);
        assertEquals(MainActivity.class, host.activity().getClass());
        assertEquals(text(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());
        // a pull on the history stops spinning
        assertFalse(((SwipeRefreshLayout) host.pull(R.id.id_swipe_ly).view(R.id.id_swipe_ly)).isRefreshing());
    }

    @Test
    public void aChoosesBGoesBackAndStartsAndLoggedOutGoesBackFromTheFriends() {
        friends();
        host.click(R.id.challenge_create).click(R.id.challenge_add_friend).waitFor(() -> shows(b.name));
        // B chosen, A leaves the app and comes back, then goes back and starts
        host.click(R.id.add_friends).waitOnReturn(() -> true, 1).click(R.id.top_back).click(R.id.challenge_start)
                .waitFor(() -> host.activity() instanceof ChallengeRankingActivity);
        String row = text(R.string.challenges_by_distance) + " " + a.name;
        host.back().click(R.id.challenge_in_progress).waitFor(() -> shows(row));
        host.click(R.id.main_more).click(R.id.more_login_out).click(R.id.blt_set_ok_fix).click(R.id.main_challenge).clickText(row);
        host.click(R.id.top_info).click(R.id.challenge_start_add).click(R.id.top_back);
        assertEquals(ChallengeActivity.class, host.activity().getClass());
        logIn(b);
        host.click(R.id.challenge_intent).waitFor(() -> shows(a.name + "\n" + text(R.string.messages_invite) + " distance"));
    }

    @Test
    public void aSwipesBackToTheDistancePageAndStartsItWithItsOwnHours() {
        a = join();
        // 5 H on the distance page, 3 H on the speed page, then a swipe back to the distance page
        host.click(R.id.challenge_create).click(R.id.select_time);
        ((ListView) host.view(R.id.lv_select_time)).performItemClick(null, 19, 0);
        host.click(R.id.challenge_next_distance).click(R.id.select_time_speed);
        ((ListView) host.view(R.id.lv_select_time_speed)).performItemClick(null, 21, 0);
        swipe(250);
        host.click(R.id.challenge_start).waitFor(() -> host.activity() instanceof ChallengeRankingActivity);
        host.back().click(R.id.challenge_in_progress)
                .waitFor(() -> shows(text(R.string.challenges_by_distance) + " " + a.name + "\nPlayers\n1\n(04:59:..|05:00:00)"));
    }

    @Test
    @Config(qualifiers = "h290dp") // a short window, as in split screen: the list shows one row at a time
    public void aChosenFriendKeepsItsLookWhenTheListScrolls() {
        friends();
        for (int i = 0; i < 2; i++) {
            befriend(join());
        }
        host.click(R.id.challenge_create).click(R.id.challenge_add_friend);
        ListView list = host.view(R.id.challenge_add_friends);
        host.waitFor(() -> list.getCount() == 3).click(R.id.add_friends);
        // down to the third friend, one row at a time
        for (int i = 1; i < 3; i++) {
            list.setSelection(i);
            host.settle();
        }
        assertEquals(R.mipmap.challenge_addfriend, shadowOf(host.view(R.id.add_friends).getBackground()).getCreatedFromResId());
    }

    @Test
    public void aSearchTypedQuicklyListsTheFriendOnce() {
        friends();
        host.click(R.id.challenge_create).click(R.id.challenge_add_friend);
        for (int i = 3; i >= 0; i--) {
            host.type(R.id.search_friends_et, b.name.substring(0, b.name.length() - i));
        }
        long start = System.currentTimeMillis();
        host.waitFor(() -> System.currentTimeMillis() > start + 2000 && shows(b.name));
        assertEquals(1, ((ListView) host.view(R.id.challenge_add_friends)).getCount());
    }

    @Test
    public void challengeSubjectListsTheRunningChallengesAndOpensOne() {
        a = join();
        create(false, 8, null);
        host.start(new Intent(RuntimeEnvironment.getApplication(), ChallengeSubjectActivity.class));
        host.waitFor(() -> shows(text(R.string.challenges_by_distance) + " " + a.name)).clickText(text(R.string.challenges_by_distance) + " " + a.name);
        host.waitFor(() -> host.activity() instanceof ChallengeActivity && shows(a.name + "\n"));
    }

    @Test
    public void recentGamesShowsItsTitleAndGoesBack() {
        host = Host.launch().start(new Intent(RuntimeEnvironment.getApplication(), RecentGamesActivity.class));
        assertTrue(shows(text(R.string.recent_games_title)));
        host.click(R.id.top_back);
        assertEquals(LoginActivity.class, host.activity().getClass());
    }

    /** On the Challenge tab, the user opens from In progress the ranking of the challenge they created. */
    private void openRanking(User user, boolean bySpeed) {
        String row = text(bySpeed ? R.string.challenges_by_speed : R.string.challenges_by_distance) + " " + user.name;
        host.click(R.id.challenge_in_progress).waitFor(() -> shows(row)).clickText(row);
    }

    /** Two new users, A and B, become friends on the Friends tab (A asks, B accepts); A logs in. */
    private void friends() {
        a = join();
        b = join();
        befriend(b);
    }

    /** A asks this user to be friends on the Friends tab and the user accepts; A logs in. */
    private void befriend(User user) {
        logIn(a);
        host.click(R.id.main_friends).click(R.id.top_info).type(R.id.search_friends_et, user.name);
        host.waitFor(() -> host.view(R.id.add_friends_iv) != null).click(R.id.add_friends_iv);
        host.waitFor(() -> ShadowToast.showedToast(text(R.string.search_friends_succeed)));
        logIn(user);
        host.click(R.id.main_friends).waitFor(() -> drawn(R.id.top_back) == R.mipmap.message_info).click(R.id.top_back);
        host.waitFor(() -> shows(a.name)).click(R.id.message_accept);
        logIn(a);
    }

    /** On the friends to invite to a new challenge, taps this friend's Invite; returns the image it then shows. */
    private int invite(User friend) {
        ListView list = host.view(R.id.challenge_add_friends);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.friends_name)).getText().toString().equals(friend.name)) {
                View button = list.getChildAt(i).findViewById(R.id.add_friends);
                button.performClick();
                host.settle();
                return shadowOf(button.getBackground()).getCreatedFromResId();
            }
        }
        throw new AssertionError(friend.name + " not in " + host.screen());
    }

    /** The invited user logs in and accepts the inviter's invitations on the Challenge tab's messages. */
    private void accept(User user, User from, int invitations) {
        logIn(user);
        for (int i = 0; i < invitations; i++) {
            if (i > 0) {
                host.back();
            }
            host.click(R.id.challenge_intent).waitFor(() -> shows(from.name)).click(R.id.message_accept);
            host.waitFor(() -> host.activity() instanceof ChallengeActivity);
        }
    }

    /** Swipes a finger across the new challenge's pages, dx to the right. */
    private void swipe(float dx) {
        View pages = host.view(R.id.viewFlipper);
        long now = SystemClock.uptimeMillis();
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, pages.getHeight() - 5, 0));
        pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50 + dx, pages.getHeight() - 5, 0));
        host.settle();
    }

    private int drawn(int id) {
        return shadowOf(((ImageView) host.view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether the screen shows text matching the pattern. */
    private boolean shows(String pattern) {
        return Pattern.compile(pattern).matcher(host.screen()).find();
    }

    /** A new user signs up and logs in from the app's start. */
    private User join() {
        User user = new User();
        user.name = "rider" + System.nanoTime();
        host = Host.launch();
        user.email = Steps.signUp(host, user.name);
        logIn(user);
        return user;
    }

    /** The user logs in from the app's start and opens the Challenge tab. */
    private void logIn(User user) {
        if (!(host.activity() instanceof LoginActivity)) {
            host = Host.launch();
        }
        Steps.logIn(host, user.email, "secret1").click(R.id.main_challenge);
    }

    /** On the Challenge tab, creates a challenge inviting a friend; it ends on the challenge's ranking. */
    private void create(boolean bySpeed, int hours, User friend) {
        if (!(host.activity() instanceof ChallengeMainActivity)) {
            host.click(R.id.challenge_create);
        }
        if (bySpeed) {
            host.click(R.id.challenge_next_distance);
        }
        host.click(bySpeed ? R.id.select_time_speed : R.id.select_time);
        ((ListView) host.view(bySpeed ? R.id.lv_select_time_speed : R.id.lv_select_time)).performItemClick(null, 24 - hours, 0);
        if (friend != null) {
            host.click(bySpeed ? R.id.challenge_add_friend_speed : R.id.challenge_add_friend);
            host.waitFor(() -> host.screen().contains(friend.name)).click(R.id.add_friends).click(R.id.challenge_friends_confirm);
        }
        host.click(R.id.challenge_start).waitFor(() -> host.activity() instanceof ChallengeRankingActivity);
        assertEquals(text(R.string.challenge_succeed), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The user logs in, connects the vehicle on the Vehicle tab and rides one upload (90 s): 5 s at `fast`, then at
     * `speed` (0.1 km/h), stopping at 85 s; once the More tab shows the ride's totals, the vehicle is switched off.
     * It is also the Vehicle tab's ride-upload job: logged in and connected, the ride reaches the server and More shows
     * the totals the server holds.
     */
    private void ride(User user, int fast, int speed, String totals) {
        logIn(user);
        Vehicle vehicle = Vehicle.get();
        vehicle.speed = fast;
        DiscoverActivityTest.pick(host.click(R.id.main_vehicle), vehicle.name);
        // the phone keeps the password it was given first
        host.waitFor(() -> host.activity() instanceof MainActivity || host.find(EditText.class) != null);
        if (host.find(EditText.class) != null) {
            DiscoverActivityTest.enterPassword(host, "000000");
        }
        long start = System.currentTimeMillis();
        for (int[] step : new int[][]{{5, speed}, {85, 0}}) {
            host.waitFor(() -> System.currentTimeMillis() > start + step[0] * 1000L, 100);
            vehicle.speed = step[1];
        }
        host.click(R.id.main_more).waitOnReturn(() -> host.screen().contains(totals), 120);
        vehicle.dropLink();
    }

    private static class User {
        String name, email;
    }
}
