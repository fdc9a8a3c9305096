/*
 * Walks through the first screen and prints what it shows after each step: setupActivity creates
 * and resumes the activity, pull() drags the list down, and idleUntilLoaded() waits for loading to
 * end. Nothing is asserted, so only a thrown exception fails it.
 */
package ch.beupdated.jscanpsychiatry;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app under Robolectric, its host here, against the stand-in feed server, pulls the
 * journal list down as a user would and prints what the screen shows. Outside the default test
 * run: mvn test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		JournalListActivity a = Robolectric.setupActivity(JournalListActivity.class);
		show(a, "At first start");
		pull((ListView) a.findViewById(R.id.activity_journallist));
		show(a, "Pulled down");
		idleUntilLoaded();
		show(a, "Loaded");
	}

	private static void show(JournalListActivity a, String when) {
		StringBuilder screen = new StringBuilder("\n== " + when + " ==\n[" + a.getActionBar().getTitle() + "]\n");
		ListView list = (ListView) a.findViewById(R.id.activity_journallist);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			// Row 0 prints as (sponsor) without reading its views. Other rows join both title
			// views and both remark views. Because line() gives an empty string for a view that is
			// absent or not visible, either row layout prints its own text.
			screen.append(i == 0 ? "(sponsor)" : line(row, R.id.activity_journallist_favourites_journaltitle)
					+ line(row, R.id.activity_journallist_journaltitle) + " | "
					+ line(row, R.id.activity_journallist_favourites_journalremarks)
					+ line(row, R.id.activity_journallist_journalremarks)).append('\n');
		}
		System.out.println(screen);
	}

	private static String line(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		return view == null || view.getVisibility() != View.VISIBLE ? "" : view.getText().toString().replace('\n', ' ');
	}
}
