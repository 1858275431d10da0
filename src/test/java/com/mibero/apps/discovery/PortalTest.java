package com.mibero.apps.discovery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mibero.apps.discovery.adapter.DashboardGridAdapter;
import com.mibero.apps.discovery.config.Config;
import com.mibero.apps.discovery.model.Feature;
import com.mibero.apps.discovery.ui.activity.LoginActivity;
import com.mibero.apps.discovery.ui.activity.MainActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/** Runs the app's own classes on the portal stand-in, started with fresh seed data for each test class. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    protected static PortalServer portal;

    @BeforeClass
    public static void startPortal() throws IOException {
        portal = PortalServer.start();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    /**
     * Each test is a new process: no login done yet, no receiver left by an earlier test's screens (Robolectric
     * destroys none of them), and the user has granted the overlay permission.
     */
    @Before
    public void newProcess() throws ReflectiveOperationException {
        Config.loggin = false;
        Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        localBroadcasts.setAccessible(true);
        localBroadcasts.set(null, null);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** MainActivity installs a crash handler that ends the process. */
    @After
    public void dropCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(null);
        endQueuedTasks(); // else a late request, load or result of this test acts in the next test, on its portal and data
    }

    /**
     * Waits until the work begun so far has ended: the AsyncTasks (execute() runs them one by one on their pool), the
     * loaders' queries on the support library's own pool, and the results that both post to the main looper, which
     * may begin more. A pool does not count a task handed to a thread that has not started it, so its counts are
     * looked at twice.
     */
    protected static void endQueuedTasks() {
        Class<?> loaderTask = ReflectionHelpers.loadClass(PortalTest.class.getClassLoader(),
                "android.support.v4.content.ModernAsyncTask");
        List<ThreadPoolExecutor> pools = List.of((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR,
                ReflectionHelpers.getStaticField(loaderTask, "THREAD_POOL_EXECUTOR"));
        long[] begun = {-1};
        waitFor(() -> {
            long before = begun[0];
            begun[0] = pools.stream().mapToLong(ThreadPoolExecutor::getTaskCount).sum();
            return begun[0] == before // the looper last: a task posts its result before it counts as completed
                    && begun[0] == pools.stream().mapToLong(ThreadPoolExecutor::getCompletedTaskCount).sum()
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("myloginapp", Context.MODE_PRIVATE);
    }

    /** Idles the main looper until the condition holds; AsyncTasks run on their own threads meanwhile. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Like waitFor, but lets the main looper's clock run too, for screens that post delayed work. */
    protected static void waitWithClock(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** The text of the newest snackbar on the screen's CoordinatorLayout (id cordinateLayout). */
    protected static String snackbar(Activity screen) {
        ViewGroup parent = screen.findViewById(R.id.cordinateLayout);
        View bar = parent.getChildAt(parent.getChildCount() - 1);
        return ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /** Logs in through LoginActivity; returns the intent it started, or null when it started none. */
    protected static Intent logIn(String loginId, String password) {
        ShadowToast.reset(); // a toast from before the login must not end the wait below
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText(loginId);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in and opens the main screen that the login started. */
    protected static MainActivity openMain(String loginId, String password) {
        return Robolectric.buildActivity(MainActivity.class, logIn(loginId, password)).setup().get();
    }

    /** Taps the dashboard tile of the feature (its name in Util's feature map, e.g. "Events"). */
    protected static void openTile(MainActivity main, String feature) {
        RecyclerView grid = main.findViewById(R.id.grid);
        List<Feature> tiles = ((DashboardGridAdapter) grid.getAdapter()).getGridData();
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).getKey().equals(feature)) {
                grid.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no tile " + feature);
    }

    /** Pulls the list to refresh (the gesture's end, the spinner's animation, does not run here). */
    protected static void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
