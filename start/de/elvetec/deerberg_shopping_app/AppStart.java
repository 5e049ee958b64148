/*
 * Helpers that drive the app in Robolectric for the tests, plus a start test that prints each
 * screen along the launch. start builds an activity through its full setup and then settles.
 * follow and nextStarted chain activities through the intent the previous one asked for. waitFor
 * and settle run the main looper while background threads work. getNextStartedActivity removes the
 * intent it returns, so each started intent can be read only once, either by nextStarted or by a
 * test.
 */
package de.elvetec.deerberg_shopping_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app in Robolectric, its host here, from the manifest's launcher intent, against the
 * replacement shop server: it runs through the splash chain, follows the activities it starts to
 * the main screen and prints what each screen shows. Run it as README says.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        print(splash);
        Activity video = follow(splash);
        print(video);
        // A tap on the video leaves it, as its end does on a device.
        video.findViewById(R.id.videoRoot).performClick();
        print(follow(video));
    }

    /** The host's external storage is mounted; the launcher intent starts the app. */
    public static Activity launch() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The launcher intent comes from the package manager, so the start follows the manifest's
        // launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    public static Activity start(Intent intent) throws Exception {
        // The class is taken from the intent's component, so the intent must name an activity
        // explicitly. An intent without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible. settle
        // then runs the work those steps posted.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Waits until the activity starts another one, then starts that one as the system would. */
    public static Activity follow(Activity from) throws Exception {
        return start(nextStarted(from));
    }

    /** Waits until the activity asks to start another one. */
    public static Intent nextStarted(final Activity from) throws Exception {
        // The array lets the anonymous Callable hand the intent out, since it can only capture
        // final locals.
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Runs the main looper while the app's worker threads do their work, for up to 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 rounds of 50 ms give the 20 seconds. idle runs the queued main-thread tasks before
        // each check, so results posted by worker threads are seen.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending work on the worker threads and the main looper finish. */
    public static void settle() throws Exception {
        // Ten rounds, about half a second, with no condition to check. It returns afterwards
        // whether or not work remains.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped. A view that is both a TextView and a group lists its own text
        // before its children's.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void print(Activity activity) {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        System.out.println("   texts: " + visibleTexts(root));
        countLists(root, "   ");
    }

    private static void countLists(View view, String indent) {
        // An AdapterView with an adapter is reported by its item count and not descended into. One
        // without an adapter is walked like any other group.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " with " + ((AdapterView<?>) view).getAdapter().getCount() + " items");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                countLists(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
