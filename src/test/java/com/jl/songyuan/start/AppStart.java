/*
 * Runs the app screen by screen and prints what each screen shows; it asserts nothing. run()
 * starts the backend, opens the first intent and applies each tap in turn, calling show() after
 * every step. Two parallel lists, screen controllers and request codes, act as the back stack.
 * open() pushes onto both. settle() is the loop that pumps the main looper, grants permission
 * requests, runs started services, opens newly started activities and pops finished ones, passing
 * their results back. tap(), show() and roots() all work on the top of that stack.
 */
package com.jl.songyuan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start here: runs the app in Robolectric with the backend stand-in, from the launcher activity
 * (or the activity named by -Dapp.activity with -Dapp.extras="key=value;..."), follows every activity that
 * opens, prints each screen (activity, visible texts, toasts) and writes its picture to target/screens/.
 * -Dapp.taps="name,name,..." taps views in turn by id name or text ("back" presses back, "wait" waits,
 * "tab:LABEL" picks a main tab, "notification:N" taps the Nth notification). Permission requests are
 * granted and started services run, as on a device.
 * Run with: mvn -B test -Dtest=AppStart -Dapp.taps=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Controllers of the open screens, oldest first; current() returns the activity of the last
     * entry. This list stays index-aligned with requestCodes.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** For each screen on the stack, the request code it was started with for a result, or -1. */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Screen counter, raised by show(). It numbers the printed screens and prefixes picture file
     * names, for example 03-… for the third screen.
     */
    private int screen;
    /**
     * Toast count already printed, so show() reports only toasts that appeared since the previous
     * screen.
     */
    private int toastsSeen;
    /**
     * Index of the first notification show() has not printed yet. It indexes the same list as
     * notification:N, so the printed numbers can be used in taps.
     */
    private int notificationsSeen;
    /**
     * Running counter used as each service's start id, so successive startCommand calls get 1, 2,
     * 3 and so on across the whole run.
     */
    private int services;
    /**
     * Permission requests already answered. The shadow keeps returning the last request on later
     * rounds, so without this set settle() would grant it and call back every round.
     */
    private final java.util.Set<Object> answeredRequests = new java.util.HashSet<>();

    @Test
    public void run() throws Exception {
        // The backend is stopped in finally, so a tap that throws does not leave the server
        // running.
        BackendServer backend = BackendServer.start();
        try {
            open(firstIntent(), -1);
            show();
            String taps = System.getProperty("app.taps", "");
            // An empty app.taps means no taps at all, because "".split(",") yields one empty
            // string that would otherwise become a tap.
            for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
                System.out.println("\n>>> tap " + tap);
                tap(tap.trim());
                show();
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Without app.activity, resolves the package's MAIN/LAUNCHER activity through the package
     * manager and names it explicitly, because open() needs a component class name. With
     * app.activity, targets that class and adds string extras from app.extras. For example,
     * "a=1;b=x=y" gives a="1" and b="x=y", since only the first '=' splits a pair, and pairs
     * without '=' are skipped.
     */
    private Intent firstIntent() {
        String name = System.getProperty("app.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            for (String pair : System.getProperty("app.extras", "").split(";")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        }
        return intent;
    }

    /**
     * Loads the activity class named by the intent's component, records the request code, pushes a
     * set-up controller, then settles. That way any screen the new one starts at once, or an
     * immediate finish, is handled before returning.
     */
    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        requestCodes.add(requestCode);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        settle();
    }

    /** Runs the main looper and the app's background work until things are quiet, following new screens. */
    private void settle() throws Exception {
        // Runs at most 60 rounds, each 100 ms of looper time plus a 30 ms real sleep so background
        // threads can post back. The loop returns early only when a screen opens, and open() then
        // settles again for the new screen.
        for (int round = 0; round < 60; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            Activity top = current();
            answerPermissions(top);
            runStartedServices();
            // The pending for-result start is only peeked, not consumed. If it filterEquals the
            // intent taken below, the new screen gets its request code so its result can be
            // delivered when it finishes; otherwise it gets -1.
            ShadowActivity.IntentForResult forResult = top == null ? null : shadowOf(top).peekNextStartedActivityForResult();
            // Starts made through the application context are taken first, then starts made by the
            // top activity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && top != null) {
                next = shadowOf(top).getNextStartedActivity();
            }
            // Only intents whose component is in the top screen's package are followed; with no
            // screen open, the check compares the package with itself and passes. Other intents
            // have already been removed from the queue, so they are not seen again.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(top == null ? next.getComponent().getPackageName()
                    : top.getPackageName())) {
                System.out.println("opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
                open(next, forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1);
                return;
            }
            // A finishing top screen is popped together with its request code and taken through
            // pause, stop and destroy. If a screen remains and the popped one was started for a
            // result, its result code and intent go to the new top's onActivityResult before that
            // screen is resumed.
            if (top != null && top.isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                int requestCode = requestCodes.remove(requestCodes.size() - 1);
                done.pause().stop().destroy();
                if (current() != null) {
                    if (requestCode >= 0) {
                        deliverResult(current(), requestCode, done.get());
                    }
                    stack.get(stack.size() - 1).resume();
                }
            }
        }
    }

    /** A person allows what a screen asks for. */
    private void answerPermissions(Activity top) {
        // The granted array is all zeros, which is PackageManager.PERMISSION_GRANTED for every
        // requested permission, matching the grant made in the shadow just before.
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && answeredRequests.add(request)) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            System.out.println("permissions granted: " + java.util.Arrays.toString(request.requestedPermissions));
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }

    /** Runs each service the app starts, as the system would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws Exception {
        // Takes every queued service start until none is left. Each service is built from the
        // intent's component class, created, and given the next start id with flags 0.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            System.out.println("service " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
            Class<? extends android.app.Service> type =
                    (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, ++services);
        }
    }

    /**
     * All notifications the NotificationManager shadow holds. show() prints them by index, and
     * notification:N opens one by the same index.
     */
    private static List<android.app.Notification> notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Hands the finished screen's result to the screen that asked for it, as the system does. */
    private static void deliverResult(Activity parent, int requestCode, Activity finished) throws Exception {
        // onActivityResult is protected, so it is looked up by walking from the parent's class
        // toward Object and is invoked by reflection. The first class that declares it, the most
        // derived one, is used; Activity declares it, so the search stops there at the latest.
        for (Class<?> c = parent.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Method method = c.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                method.setAccessible(true);
                method.invoke(parent, requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
                return;
            } catch (NoSuchMethodException e) {
                // look further up
            }
        }
    }

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Special names are checked before any view lookup, so a view whose id or text is exactly
     * "back" or "wait" cannot be tapped by name.
     */
    private void tap(String what) throws Exception {
        Activity top = current();
        if (what.equals("back")) {
            // Both key-down and key-up are sent, because Activity handles back on the key-up of a
            // key-down it has tracked.
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
            return;
        }
        if (what.startsWith("notification:")) {
            // substring(13) skips the 13 characters of "notification:", so notification:0 opens
            // the first notification's saved content intent as a new screen with no request code.
            android.app.Notification notification = notifications().get(Integer.parseInt(what.substring(13)));
            open(shadowOf(notification.contentIntent).getSavedIntent(), -1);
            return;
        }
        if (what.startsWith("tab:")) {
            ((android.widget.TabHost) top.findViewById(com.jl.songyuan.R.id.mytabhost)).setCurrentTabByTag(what.substring(4));
            settle();
            return;
        }
        if (what.equals("wait")) {
            // Five seconds of looper time run first, then settle() handles whatever that released.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            settle();
            return;
        }
        // Windows are searched topmost first, and the first match in any window wins.
        for (View root : roots()) {
            View view = find(root, what);
            if (view != null) {
                // A view that is a direct child of an AdapterView is treated as a row: its
                // position is found and the list's item click runs, so the item-click listener
                // fires.
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    // Otherwise, climb to the nearest clickable ancestor, stopping at a row of an
                    // AdapterView. If the climb ends on such a row, that row gets an item click.
                    // If not, the found view is clicked when it is clickable itself, otherwise
                    // whatever ancestor the climb reached.
                    View clickable = view;
                    while (!clickable.isClickable() && clickable.getParent() instanceof View
                            && !(clickable.getParent() instanceof AdapterView)) {
                        clickable = (View) clickable.getParent();
                    }
                    if (clickable.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) clickable.getParent();
                        int position = list.getPositionForView(clickable);
                        list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                    } else {
                        (view.isClickable() ? view : clickable).performClick();
                    }
                }
                settle();
                return;
            }
        }
        System.out.println("!!! nothing to tap named " + what);
    }

    /** The windows to look in, topmost first: a showing popup or dialog, then the activity. */
    private List<View> roots() {
        // A dialog counts only while it is showing and its context unwraps to the top activity, so
        // a dialog left over from a screen below is neither searched nor pictured.
        List<View> roots = new ArrayList<>();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView().getRootView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && ownerOf(dialog) == current()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /**
     * Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity is reached;
     * returns null if none is found.
     */
    private static Activity ownerOf(Dialog dialog) {
        android.content.Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /**
     * Depth-first search returning the first visible view whose id resource name or TextView text
     * equals what. An invisible or gone view hides its whole subtree, and for each view the id is
     * checked before the text.
     */
    private View find(View view, String what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() != View.NO_ID) {
            // getResourceEntryName throws Resources.NotFoundException, a RuntimeException, for ids
            // that have no resource entry.
            try {
                if (what.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // an id with no name
            }
        }
        if (view instanceof TextView && what.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Prints the top screen's class, the latest toast text with how many toasts are new, and each
     * newly posted notification by index. Then, for every root, it prints the visible texts and
     * writes a picture.
     */
    private void show() throws Exception {
        Activity top = current();
        System.out.println("\n=== screen " + (++screen) + ": " + (top == null ? "(app closed)" : top.getClass().getName()));
        if (top == null) {
            return;
        }
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toastsSeen) {
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + " (" + (org.robolectric.shadows.ShadowToast.shownToastCount() - toastsSeen) + " new)");
            toastsSeen = org.robolectric.shadows.ShadowToast.shownToastCount();
        }
        List<android.app.Notification> posted = notifications();
        for (; notificationsSeen < posted.size(); notificationsSeen++) {
            System.out.println("notification " + notificationsSeen + ": " + shadowOf(posted.get(notificationsSeen)).getContentText());
        }
        int n = 0;
        for (View root : roots()) {
            StringBuilder texts = new StringBuilder();
            texts(root, texts);
            // The last root is the activity window, and earlier ones are a popup or dialog above
            // it. With one dialog, screen 3 writes 03-<Activity>-dialog0.png, then
            // 03-<Activity>.png.
            boolean above = n < roots().size() - 1;
            System.out.println((above ? "dialog" : "window") + " texts:" + texts);
            write(root, String.format("%02d-%s%s.png", screen, top.getClass().getSimpleName(), above ? "-dialog" + n : ""));
            n++;
        }
    }

    /**
     * Appends " [text]" for each visible, non-empty TextView that getGlobalVisibleRect reports as
     * at least partly visible, in depth-first order; hidden subtrees are skipped.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Views with zero width or height are skipped, because Bitmap.createBitmap rejects zero sizes.
     * The view draws onto a white-filled ARGB bitmap, so transparent areas show white. The PNG is
     * written under target/screens relative to the working directory, creating the folders as
     * needed.
     */
    private static void write(View root, String name) throws Exception {
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file.getPath());
    }
}
