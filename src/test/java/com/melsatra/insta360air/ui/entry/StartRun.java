package com.melsatra.insta360air.ui.entry;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melsatra.insta360air.R;
import com.melsatra.insta360air.api.support.LocalBackend;
import com.melsatra.insta360air.ui.home.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.melsatra.insta360air.app.AppProcessTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does, against the stand-in backend, and prints each screen it
 * reaches with the texts that screen shows (MainActivity: each of its three tabs). Not a test (its
 * name keeps it out of surefire's default run):
 * mvn -o -q test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppProcessTestRunner.class)
public class StartRun {

    @BeforeClass
    public static void backend() {
        System.out.println("backend: " + LocalBackend.baseUrl());
    }

    @Test
    public void start() throws InterruptedException {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity activity = Robolectric.buildActivity(EntryActivity.class).setup().get();
        while (activity != null) {
            print(activity.getClass().getName(), activity.getWindow().getDecorView());
            if (activity instanceof MainActivity) {
                for (int tab : new int[] {R.id.community_tab, R.id.gallery_tab, R.id.setting_tab}) {
                    activity.findViewById(tab).performClick();
                    idle(500);
                    print("  tab " + activity.getResources().getResourceEntryName(tab), activity.findViewById(R.id.fragment));
                }
                break;
            }
            activity = next(activity);
        }
    }

    /** The activity that the screen starts (waiting up to 10 s for it), created and resumed. */
    private static Activity next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle(100);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(type, intent).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        System.out.println("(no further screen)");
        return null;
    }

    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        } else if (view instanceof WebView) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
