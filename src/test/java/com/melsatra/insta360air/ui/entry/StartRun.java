package com.melsatra.insta360air.ui.entry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as the launcher does, with the stand-in backend running in-process and the app
 * pointed at it, and prints each screen it reaches with the texts that screen shows (the main
 * screen: each of its three tabs), and the dialogs that open on the way, on a phone-sized screen. Storage and phone
 * permissions are granted, as a user would on the splash screen. Not a test: its name keeps it out
 * of surefire's default run. Run it with
 * mvn -o -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppProcessTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartRun {

    /**
     * Collected here and printed only at the end of the run.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * A dialog that is still showing on a later screen or tab is printed only the first time it is
     * seen.
     */
    private final Set<Dialog> dialogsSeen = new HashSet<>();

    @BeforeClass
    public static void backend() {
        LocalBackend.baseUrl();
    }

    @Test
    public void start() throws InterruptedException {
        // Called again here only to record the address in the output.
        lines.add("backend: " + LocalBackend.baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        // Follows each screen to the one it starts. It ends on the main screen, or when next
        // returns null because nothing further was started.
        while (activity != null) {
            idle(500);
            print("screen " + activity.getClass().getName(), activity.getWindow().getDecorView());
            printDialogs();
            if (activity instanceof MainActivity) {
                // Clicks each tab in turn and prints only the fragment container, not the whole
                // window again.
                for (int tab : new int[] {R.id.community_tab, R.id.gallery_tab, R.id.setting_tab}) {
                    activity.findViewById(tab).performClick();
                    idle(500);
                    print("tab " + activity.getResources().getResourceEntryName(tab), activity.findViewById(R.id.fragment));
                    printDialogs();
                }
                // The main screen is the last stop, so nothing further is waited for.
                break;
            }
            activity = next(activity);
        }
        // printed together at the end, apart from what the libraries print on their own threads
        System.out.println();
        for (String line : lines) {
            System.out.println(line);
        }
    }

    /** The activity that the screen starts (waiting up to 10 s for it), created and resumed. */
    private Activity next(Activity activity) throws InterruptedException {
        // 100 rounds of at least 100 ms each give the 10 s wait.
        for (int i = 0; i < 100; i++) {
            idle(100);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                try {
                    // A started component that is not an Activity makes asSubclass throw. A class
                    // that cannot be loaded is rethrown unchecked.
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(type, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        lines.add("(no further screen)");
        return null;
    }

    /**
     * Runs at least once even for 0 ms. The 20 ms sleeps let other threads post their work before
     * the next idle.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private void printDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Skips dialogs that were dismissed but are still in the list. The set's add returns
            // false for any dialog already printed.
            if (dialog.isShowing() && dialogsSeen.add(dialog)) {
                print("  dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
            }
        }
    }

    private void print(String title, View root) {
        lines.add("== " + title);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            lines.add("     " + text);
        }
    }

    /** The texts of the views that show on the screen, in the order of the view tree. */
    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not walked.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Checked before the on-screen test, so a web view is listed even when it has no visible
        // area.
        if (view instanceof WebView) {
            // the host draws no web page: its address stands for it
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        } else if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and line breaks are flattened so each text stays on one
            // printed line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        // Pre-order: a parent's text comes before its children's, which keeps the view tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
