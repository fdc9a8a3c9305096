/*
 * Shared base for the Robolectric tests. It starts one FeedServer per JVM from the stubs directory
 * and routes all HTTP through it with proxy properties. It clears the collection singleton before
 * every test, so each test starts from a collection built anew. restart waits for queued saves and
 * clears the singleton again, so the next feeds() call reads the saved file as the next app start
 * would. idleUntilLoaded pumps the main looper until every load has ended.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedServer;

/** Tests of the app against the stand-in feed server, each on a collection made anew. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Static and created only once, so later test classes reuse the same server and its port.
	 */
	private static FeedServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = new FeedServer(new File("stubs"));
		}
		// These standard Java proxy properties send plain HTTP connections to the local server,
		// whatever host a feed URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@Before
	public void newStart() throws Exception {
		// Clearing the private static field makes the next RSSFeedCollection.singleton call build
		// a new collection.
		setStatic("singleton", null);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static RSSFeedCollection feeds() {
		return RSSFeedCollection.singleton(app());
	}

	/** The collection as the next start builds it, from the saved file. */
	static RSSFeedCollection restart() throws Exception {
		// Without this wait the new collection could read a file written before the last save
		// finished.
		waitForSave();
		setStatic("singleton", null);
		return feeds();
	}

	static void setStatic(String name, Object value) throws Exception {
		Field f = RSSFeedCollection.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs the main looper until no feed loads any more. */
	static void idleUntilLoaded() throws InterruptedException {
		// The cap is 20 seconds; each pass sleeps 10 ms and then runs the tasks posted to the main
		// looper.
		long end = System.currentTimeMillis() + 20000;
		do {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		} while (feeds().numFeedsLoading() > 0 && System.currentTimeMillis() < end);
		// Fails the test if the cap ran out while a feed was still loading.
		assertTrue("feeds still loading", feeds().numFeedsLoading() == 0);
	}

	/** Saves run one after another on AsyncTask's serial executor: wait for the last. */
	static void waitForSave() throws Exception {
		// The empty task queues behind every save already on the serial executor, so get returns
		// only after they have all run. The wait gives up after 10 seconds.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get(10, TimeUnit.SECONDS);
	}

	/** A downward drag from the top of the list, as a user's pull. */
	static void pull(ListView list) {
		// Gives the list a 480 by 800 size so that the touch events below fall inside it.
		list.layout(0, 0, 480, 800);
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 10 near the top, moves to y 400 and lifts there: a 390 pixel
		// downward drag.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
	}

	/** Row at position as the list's adapter makes it. */
	static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a fresh row every time.
		return list.getAdapter().getView(position, null, list);
	}

	/** Whether the pull-to-refresh indicator over the activity's content shows. */
	static boolean refreshing(View anyView) {
		ViewGroup content = (ViewGroup) anyView.getRootView().findViewById(android.R.id.content);
		// The last child of the content frame is taken as the refresh indicator the attacher adds.
		return content.getChildAt(content.getChildCount() - 1).getVisibility() == View.VISIBLE;
	}
}
