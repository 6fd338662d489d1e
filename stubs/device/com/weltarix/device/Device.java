/*
 * Device stand-in (Robolectric is the host): runs the app from its launcher activity as the
 * manifest declares it, follows the activities it starts, lets background tasks and the main
 * looper run until the screen settles, prints the screen, and acts on lines from standard input as
 * a finger or keyboard would. It holds no logic of the app's own.
 *
 *   tap TEXT          tap the visible view, list row, preference or dialog button showing TEXT
 *   type ID TEXT      type TEXT into the field with that id (ID "dialog": the open dialog's field)
 *   menu ID           choose the options-menu item with that id (e.g. menu_search, home)
 *   nav N / tab N     choose the action bar's navigation entry or tab at position N
 *   back, screen, quit
 *
 * Options (system properties, set by stubs/start): device.location=LAT,LON gives the device a
 * location fix; device.facebook=TOKEN marks the Facebook app installed and signs that account in
 * to the sign-in stand-in.
 */
package com.weltarix.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.facebook.Session;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Device {

    /**
     * Each settle moves the clock at most this far past its start, so a timer due later stays
     * pending until a later command settles again. On a real device the clock keeps running
     * between commands.
     */
    private static final long SETTLE_WINDOW_MS = 6000;

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private PausedExecutorService executor;
    private Application app;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        String location = System.getProperty("device.location", "");
        if (!location.isEmpty()) {
            // A single GPS fix, stamped with the start time, is given once before launch; unlike a
            // real device, no further fixes follow.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
        String facebook = System.getProperty("device.facebook", "");
        if (!facebook.isEmpty()) {
            PackageInfo facebookApp = new PackageInfo();
            facebookApp.packageName = "com.facebook.katana";
            shadowOf(app.getPackageManager()).installPackage(facebookApp);
            Session.setAccount(facebook, new Date(System.currentTimeMillis() + 60L * 24 * 60 * 60 * 1000));
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launcher);
        settle();
        printScreen();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                act(line);
                settle();
            } catch (RuntimeException e) {
                System.out.println("[device] " + e);
            }
            printScreen();
        }
    }

    // ---- activities

    private Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity from = current();
        System.out.println("[device] opens " + type.getSimpleName());
        if (from != null) {
            stack.peek().pause();
        }
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        if (from != null) {
            stack.peek().stop();
        }
        stack.push(next);
    }

    /** Opens what the app started: its own activities, or says what it handed to other apps. */
    private boolean followStartedActivities() throws ClassNotFoundException {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            changed = true;
            ComponentName target = intent.getComponent();
            if (target == null) {
                ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
                if (resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName())) {
                    target = new ComponentName(app, resolved.activityInfo.name);
                }
            }
            // An intent that resolves to no activity of this app is only printed, not opened,
            // whereas a real device would start the app that handles it.
            if (target != null && target.getPackageName().equals(app.getPackageName())) {
                launch(new Intent(intent).setComponent(target));
            } else {
                System.out.println("[device] handed to another app: " + describe(intent));
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            changed = true;
            ActivityController<? extends Activity> finished = stack.pop();
            finished.pause().stop().destroy();
            if (!stack.isEmpty() && !current().isFinishing()) {
                stack.peek().restart().start().resume();
            }
        }
        return changed;
    }

    private static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        StringBuilder b = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getDataString() != null) b.append(' ').append(intent.getDataString());
        if (intent.getType() != null) b.append(" (").append(intent.getType()).append(')');
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                b.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return b.toString();
    }

    /** Runs background tasks, the main looper and the next few seconds of the clock until nothing changes. */
    private void settle() throws ClassNotFoundException {
        long until = android.os.SystemClock.uptimeMillis() + SETTLE_WINDOW_MS;
        for (int round = 0; round < 500; round++) {
            int ran = executor.runAll();
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = followStartedActivities();
            if (ran > 0 || changed || executor.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle()) continue;
            Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
            long now = android.os.SystemClock.uptimeMillis();
            if (next.toMillis() == 0 || next.toMillis() > until || stack.isEmpty()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - now)));
        }
    }

    // ---- printing the screen

    private void printScreen() {
        Activity activity = current();
        System.out.println("==================== " + (activity == null ? "(app closed)" : activity.getClass().getSimpleName()));
        if (activity == null) return;
        ActionBar bar = actionBar(activity);
        if (bar != null) {
            if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_LIST) {
                Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
                StringBuilder b = new StringBuilder("[action bar] ");
                for (int i = 0; spinner != null && i < spinner.getCount(); i++) {
                    b.append(i == bar.getSelectedNavigationIndex() ? "*" : "").append(i).append(": ")
                            .append(spinner.getItemAtPosition(i)).append("  ");
                }
                System.out.println(b);
            } else if (bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                StringBuilder b = new StringBuilder("[action bar] " + bar.getTitle() + "  tabs: ");
                for (int i = 0; i < bar.getTabCount(); i++) {
                    b.append(i == bar.getSelectedNavigationIndex() ? "*" : "").append(i).append(": ")
                            .append(bar.getTabAt(i).getText()).append("  ");
                }
                System.out.println(b);
            } else {
                System.out.println("[action bar] " + bar.getTitle());
            }
        }
        print(activity.findViewById(android.R.id.content), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("---- dialog");
            if (dialog instanceof ProgressDialog) {
                System.out.println("  (progress)");
            } else if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                if (shadowOf(alert).getTitle() != null && shadowOf(alert).getTitle().length() > 0) {
                    System.out.println("  " + shadowOf(alert).getTitle());
                }
                if (shadowOf(alert).getMessage() != null) System.out.println("  " + shadowOf(alert).getMessage());
                if (shadowOf(alert).getView() != null) print(shadowOf(alert).getView(), "  ");
                StringBuilder buttons = new StringBuilder("  ");
                for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL,
                        DialogInterface.BUTTON_POSITIVE}) {
                    if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
                        buttons.append("[").append(alert.getButton(which).getText()).append("] ");
                    }
                }
                System.out.println(buttons);
            }
        }
    }

    private static ActionBar actionBar(Activity activity) {
        try {
            return (ActionBar) activity.getClass().getMethod("getSupportActionBar").invoke(activity);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void print(View view, String indent) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            Adapter adapter = list.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                // Every row the adapter has is built and printed, not only those that would fit on
                // a real screen.
                String row = rowText(adapter.getView(p, null, list));
                if (!row.isEmpty()) {
                    System.out.println(indent + (list.isItemChecked(p) ? "[x] " : "- ") + row);
                }
            }
            return;
        }
        if (view instanceof TextView) {
            String text = text((TextView) view);
            if (!text.isEmpty()) System.out.println(indent + text);
            return;
        }
        if (view instanceof android.widget.GridLayout) {
            System.out.println(indent + "(" + ((ViewGroup) view).getChildCount() + " photos)");
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String text(TextView view) {
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof EditText) {
            return "[" + (id == null ? "field" : id) + ": " + view.getText() + (view.getText().length() == 0 ? "(" + view.getHint() + ")" : "") + "]";
        }
        if (view instanceof CompoundButton) {
            return ((CompoundButton) view).isChecked() ? "[x]" : "[ ]";
        }
        String text = view.getText().toString().trim();
        return view instanceof android.widget.Button && !text.isEmpty() ? "[" + text + "]" : text.replace("\n", " / ");
    }

    private String rowText(View row) {
        StringBuilder b = new StringBuilder();
        collect(row, b);
        return b.toString().trim();
    }

    private void collect(View view, StringBuilder b) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = text((TextView) view);
            if (!text.isEmpty()) b.append(b.length() > 0 ? " | " : "").append(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), b);
        }
    }

    // ---- acting

    private void act(String line) {
        String[] words = line.split("\\s+", 3);
        Activity activity = current();
        switch (words[0]) {
            case "tap": tap(line.substring(4).trim()); break;
            case "type": type(words[1], words.length > 2 ? words[2] : ""); break;
            case "menu":
                int id = words[1].equals("home") ? android.R.id.home
                        : activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                shadowOf(activity).clickMenuItem(id);
                break;
            case "nav":
            case "tab": {
                ActionBar bar = actionBar(activity);
                int position = Integer.parseInt(words[1]);
                Spinner spinner = find(activity.getWindow().getDecorView(), Spinner.class);
                int count = words[0].equals("tab") ? bar.getTabCount() : spinner == null ? 0 : spinner.getCount();
                if (position < 0 || position >= count) {
                    System.out.println("[device] no entry " + position);
                } else if (words[0].equals("tab")) bar.selectTab(bar.getTabAt(position));
                else bar.setSelectedNavigationItem(position);
                break;
            }
            case "back": {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else activity.onBackPressed();
                break;
            }
            case "screen": break;
            default: System.out.println("[device] unknown command: " + words[0]);
        }
    }

    private void type(String id, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View field = id.equals("dialog")
                ? find(dialog.getWindow().getDecorView(), EditText.class)
                : current().findViewById(current().getResources().getIdentifier(id, "id", current().getPackageName()));
        ((TextView) field).setText(text);
    }

    /**
     * A tap finds the first visible text that equals or contains TEXT, ignoring case, with dialog
     * buttons tried first, and clicks the nearest clickable view around it. A real finger hits a
     * screen position instead, so a short TEXT can reach a different view.
     */
    private void tap(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            if (dialog instanceof AlertDialog) {
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
                        DialogInterface.BUTTON_NEUTRAL}) {
                    android.widget.Button button = ((AlertDialog) dialog).getButton(which);
                    if (button != null && text.equalsIgnoreCase(button.getText().toString())) {
                        button.performClick();
                        return;
                    }
                }
            }
            if (tapIn(dialog.getWindow().getDecorView(), text)) return;
        }
        if (!tapIn(current().findViewById(android.R.id.content), text)) {
            System.out.println("[device] nothing shows \"" + text + "\"");
        }
    }

    private boolean tapIn(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                View hit = viewShowing(row, text);
                if (hit != null) {
                    for (View v = hit; v != null && v != row.getParent(); v = (View) v.getParent()) {
                        if (v.hasOnClickListeners()) {
                            v.performClick();
                            return true;
                        }
                        if (v == row) break;
                    }
                    ((AdapterView<?>) list).performItemClick(row, p, list.getAdapter().getItemId(p));
                    return true;
                }
            }
            return false;
        }
        if (view instanceof TextView && matches((TextView) view, text)) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable() || v.hasOnClickListeners()) {
                    v.performClick();
                    return true;
                }
            }
            return false;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapIn(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean matches(TextView view, String text) {
        String shown = view.getText().toString().trim();
        return !shown.isEmpty() && (shown.equalsIgnoreCase(text) || shown.toLowerCase().contains(text.toLowerCase()));
    }

    private static View viewShowing(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) return matches((TextView) view, text) ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }
}
