/*
 * Stand-in for the phone that hosts the app under Robolectric: it starts the stand-ins, launches the manifest's
 * launcher activity, keeps the activity stack the way Android would (started activities are created, finished ones
 * destroyed and their results handed back), answers the app's permission requests as its dialog does once the user
 * chooses (granted, unless the test has denied that permission), holds the phone book (the contacts provider, empty
 * until a test adds a contact), and reads what the screen shows.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

public class Host {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> sent = new ArrayList<>();
    private final Set<String> denied = new HashSet<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    private static Host last;

    /**
     * Starts the app from its launcher, as the phone's launcher does. The screens of the test's last launch close
     * first (the user left them), so they no longer hear the vehicle nor act for the user who had them.
     */
    public static Host launch() {
        if (last != null && !last.stack.isEmpty() && last.activity().getApplication() == RuntimeEnvironment.getApplication()) {
            last.top().pause().stop();
            for (int i = last.stack.size() - 1; i >= 0; i--) {
                last.stack.get(i).get().finish();
                last.stack.get(i).destroy();
            }
        }
        Backend.start();
        Vehicle.start();
        phoneBook();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        Host host = new Host();
        last = host;
        host.start(main);
        host.settle();
        return host;
    }

    /** Puts a contact, a name and a phone number, in the phone book. */
    public static void addContact(String name, String phone) {
        phoneBook().contacts.add(new Object[]{name, phone});
    }

    private static PhoneBook phoneBook() {
        PhoneBook book = (PhoneBook) ShadowContentResolver.getProvider(ContactsContract.AUTHORITY_URI);
        return book != null ? book : Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The phone's contacts provider: every query gives each contact's name and phone number. */
    public static class PhoneBook extends ContentProvider {
        private final List<Object[]> contacts = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (Object[] contact : contacts) {
                cursor.addRow(contact);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Starts one activity with the given intent on top of the stack. */
    public Host start(Intent intent) {
        return start(intent, -1);
    }

    private Host start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                top().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            if (stack.size() > 0) {
                stack.get(stack.size() - 1).stop();
            }
            stack.add(controller);
            requestCodes.add(requestCode);
            return this;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity activity() {
        return top().get();
    }

    public <T extends View> T view(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return activity().findViewById(id);
    }

    public Host click(int id) {
        View view = view(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + RuntimeEnvironment.getApplication().getResources().getResourceName(id));
        }
        view.performClick();
        settle();
        return this;
    }

    /** Pulls the shown view with this id down with a finger, as to refresh it, and lets the refresh run. */
    public Host pull(int id) {
        ViewGroup view = (ViewGroup) find(activity().getWindow().getDecorView(), v -> v.getId() == id);
        long now = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400, 800};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, view.getWidth() / 2f, ys[i], 0));
        }
        // Robolectric runs the spinner's animation but, drawing no frame, never tells the view it ended: do
        List<View> animating = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i).getAnimation() != null) {
                animating.add(view.getChildAt(i));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        try {
            Method ended = View.class.getDeclaredMethod("onAnimationEnd");
            ended.setAccessible(true);
            for (View child : animating) {
                ended.invoke(child);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return settle();
    }

    public Host type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    /**
     * Taps the row or button that shows this text (in the showing dialog first): the nearest clickable view around it,
     * or else its row in a list.
     */
    public Host clickText(String text) {
        View view = find(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
        if (view == null) {
            throw new IllegalArgumentException("no \"" + text + "\" on " + screen());
        }
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            view.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        return settle();
    }

    /** The first shown view of this type (the showing dialog first), such as an EditText that has no id. */
    public <T extends View> T find(Class<T> type) {
        return type.cast(find(type::isInstance));
    }

    /** Slides a SeekBar to this value and lifts the finger there. */
    public Host slide(int id, int progress) {
        SeekBar bar = view(id);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        return settle();
    }

    private View find(Predicate<View> test) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), test) : null;
            if (found != null) {
                return found;
            }
        }
        return find(activity().getWindow().getDecorView(), test);
    }

    /** Runs what is due on the main thread and follows the activities that were started or finished. */
    public Host settle() {
        for (int round = 0; round < 20; round++) {
            // a request made while the screen was built is answered before what it posts asks again
            boolean changed = answerPermissions();
            shadowOf(Looper.getMainLooper()).idle();
            changed |= answerPermissions();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                clearTop(next);
                start(next, forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
                changed = true;
            } else if (next != null) {
                sent.add(next);
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) {
                return this;
            }
        }
        return this;
    }

    /** The user refuses these permissions from now on when the app asks for them. */
    public Host deny(String... permissions) {
        denied.addAll(Arrays.asList(permissions));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions);
        return this;
    }

    /** The user allows these permissions from now on when the app asks for them. */
    public Host allow(String... permissions) {
        denied.removeAll(Arrays.asList(permissions));
        return this;
    }

    /**
     * Answers the permission dialog the app started, as its result to the activity that asked (a fragment's request
     * reaches the fragment through it); Android then lets the activity ask again.
     */
    private boolean answerPermissions() {
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (dialog == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                answer(activity, dialog);
                return true;
            }
        }
        return true;
    }

    private void answer(Activity activity, Intent dialog) {
        String[] permissions = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            if (denied.contains(permissions[i])) {
                results[i] = PackageManager.PERMISSION_DENIED;
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
        }
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Waits up to ten seconds for what the app does in the background (the network, the vehicle). */
    public Host waitFor(BooleanSupplier condition) {
        return waitFor(condition, 10);
    }

    /** The same, for what takes longer (such as the app's timed uploads). */
    public Host waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return this;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on " + activity().getLocalClassName() + ": " + screen());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // the phone's clock runs while it waits, so what the app posts for later comes due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Waits as long for what a screen fetches only when it comes to the front: every few seconds the user leaves the
     * app and comes back to it.
     */
    public Host waitOnReturn(BooleanSupplier condition, int seconds) {
        long[] next = {0};
        return waitFor(() -> {
            if (System.currentTimeMillis() > next[0]) {
                next[0] = System.currentTimeMillis() + 3000;
                top().pause().stop();
                top().restart().resume();
            }
            return condition.getAsBoolean();
        }, seconds);
    }

    /** The last intent the app sent outside itself (a chooser, another app), or null. */
    public Intent sent() {
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    /** Presses the back key, which the activity sees in onKeyDown and then onBackPressed. */
    public Host back() {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** The text of the visible views of the top activity and of its showing dialog. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        read(activity().getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                out.append("[dialog] ");
                read(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString().trim();
    }

    /** The first shown view that matches. */
    private static View find(View view, Predicate<View> wanted) {
        if (!view.isShown()) {
            return null;
        }
        if (wanted.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void read(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                out.append(text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append('(').append(text.getHint()).append(")\n");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                read(group.getChildAt(i), out);
            }
        }
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    private void clearTop(Intent next) {
        if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return;
        }
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass().getName().equals(next.getComponent().getClassName())) {
                while (stack.size() > i) {
                    stack.get(stack.size() - 1).get().finish();
                    finish(stack.size() - 1, false);
                }
                return;
            }
        }
    }

    private void finish(int index) {
        finish(index, true);
    }

    /** Finishes one activity; the one below comes back to the front unless a cleared top skips over it. */
    private void finish(int index, boolean resumeBelow) {
        ActivityController<? extends Activity> controller = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity finished = controller.get();
        boolean wasTop = index == stack.size();
        controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty() && resumeBelow) {
            if (requestCode >= 0) {
                shadowOf(top().get()).callOnActivityResult(requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            top().restart().resume();
        }
    }
}
