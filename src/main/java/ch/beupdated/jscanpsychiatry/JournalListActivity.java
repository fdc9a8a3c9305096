/*
 * Runs the launcher list over the shared RSSFeedCollection through a JournalListAdapter, which is
 * also handed the pull-to-refresh attacher. A pull calls onRefreshStarted, which asks the
 * collection to load every feed; when it refuses, the spinner is ended here. The add screen is
 * started for a result, and on RESULT_OK the feed it appended is shown and loaded. onResume
 * redraws the rows because read and saved counts change on the other screens.
 */
package ch.beupdated.jscanpsychiatry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ch.beupdated.jscanpsychiatry.data.RSSFeed;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * The launcher: the sponsor header, "My articles" and one row per feed, with pull-to-refresh of
 * every feed. A tap opens the feed screen, and the menu opens the add screen.
 */
public class JournalListActivity extends Activity implements
	uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener {

	/**
	 * Built once in onCreate; onResume and onActivityResult only call notifyDataSetChanged on it,
	 * so they need onCreate to have run first.
	 */
	private JournalListAdapter adapter;
	private ListView list;
	private PullToRefreshAttacher pullToRefreshAttacher;

	/**
	 * onActivityResult acts only when this code comes back together with RESULT_OK; any other pair
	 * is ignored.
	 */
	public static final int INTENT_REQUEST_ADDFEED=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_journallist);

		list = (ListView)findViewById(R.id.activity_journallist);
		list.setVerticalFadingEdgeEnabled(true);

		// Create refresher
		pullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.get(this);
		// Registering the list makes a downward drag on it call onRefreshStarted on this activity.
		pullToRefreshAttacher.addRefreshableView(list, this);

		// The adapter holds the same attacher, so the spinner this activity starts can also be
		// ended from the adapter's side.
		adapter = new JournalListAdapter(this, RSSFeedCollection.singleton(this), pullToRefreshAttacher);
		list.setAdapter(adapter);
		// Worked example: a tap on row 4 sends feed index 2 (the third feed), and a tap on row 1
		// sends -1.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position,long id) {
				// Row 1 is "My articles", which getFeed reads from a negative index; feeds start at
				// row 2.
				startActivity(new Intent(getBaseContext(),JournalFeedActivity.class)
					.putExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, position-2));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts may have changed on the feed and article screens.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_journallist_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.activity_journallist_menu_item_action_add_feed) {
			startActivityForResult(new Intent(getBaseContext(),JournalAddActivity.class), INTENT_REQUEST_ADDFEED);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The add screen has put the new feed last in the collection; show it and load it.
		if (requestCode == INTENT_REQUEST_ADDFEED && resultCode == RESULT_OK) {
			// The add screen has already put the new feed into this same singleton, so the last
			// index is the one just added.
			RSSFeedCollection feeds = RSSFeedCollection.singleton(this);
			RSSFeed f = feeds.rssFeeds().get(feeds.rssFeeds().size()-1);
			// The row is redrawn before the load starts, so the new feed's row shows while it is
			// still loading.
			adapter.notifyDataSetChanged();
			// Only the new feed loads; the feeds already in the list are not reloaded.
			f.loadFeed((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE));
		}
	}

	@Override
	public void onRefreshStarted(View view) {
		// Without a connection no load starts, so the spinner must be stopped here.
		if (!RSSFeedCollection.singleton(this).loadFeeds()) {
			pullToRefreshAttacher.setRefreshComplete();
			// The toast tells the user why the pull ended at once, with no load behind it.
			Toast.makeText(this, R.string.refresher_nointernetconnection, Toast.LENGTH_SHORT).show();
		}
	}
}
