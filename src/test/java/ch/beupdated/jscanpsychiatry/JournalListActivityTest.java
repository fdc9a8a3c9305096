/*
 * Tests the launcher list: the sponsor row, then My articles, then one row per feed with its logo
 * and unread count. A pull loads every feed, shows the number of loads in the title, and ends when
 * the last load does. Without a connection the pull toasts and loads nothing. A tap opens the feed
 * screen with the right index. A restart rebuilds feeds, articles, read marks and favourites from
 * the saved file.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.beupdated.jscanpsychiatry.data.RSSFeed;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;
import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;

import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JournalListActivityTest extends AppTestBase {

	static ListView list(JournalListActivity a) {
		return (ListView) a.findViewById(R.id.activity_journallist);
	}

	static View row(JournalListActivity a, int position) {
		return row(list(a), position);
	}

	/**
	 * Text of the TextView with the given id inside a row.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartShowsSponsorMyArticlesJournalsAndSearches() {
		JournalListActivity a = Robolectric.setupActivity(JournalListActivity.class);
		RSSFeedCollection c = feeds();
		// 11 rows: the sponsor, My articles, 7 journals and 2 PubMed searches.
		assertEquals(11, list(a).getAdapter().getCount());
		assertNotNull(row(a, 0).findViewById(R.id.activity_journallist_sponsor));
		assertEquals("My articles", text(row(a, 1), R.id.activity_journallist_favourites_journaltitle));
		// Rows 2 to 8 follow feedDefaultTitles in order, with logos and no articles before any
		// load.
		for (int i = 0; i < 7; i++) {
			View row = row(a, i + 2);
			assertEquals(c.feedDefaultTitles[i], text(row, R.id.activity_journallist_journaltitle));
			assertEquals("no unread articles", text(row, R.id.activity_journallist_journalremarks));
			assertNotNull(((ImageView) row.findViewById(R.id.activity_journallist_journalimage)).getDrawable());
		}
		assertEquals(R.drawable.ajop, c.rssFeeds().get(0).imageResourceID());
		assertEquals("Pubmed: Depression", text(row(a, 9), R.id.activity_journallist_journaltitle));
		assertEquals("Pubmed: Anxiety", text(row(a, 10), R.id.activity_journallist_journaltitle));
		assertEquals(R.drawable.pubmed, c.rssFeeds().get(8).imageResourceID());
	}

	@Test
	public void pullLoadsEveryFeedCountingThemInTheTitle() throws Exception {
		JournalListActivity a = Robolectric.setupActivity(JournalListActivity.class);
		pull(list(a));
		// The title counts the loads under way: all 9 feeds.
		assertEquals("Loading 9 feeds…", a.getActionBar().getTitle().toString());
		// Row 2 is the first feed, which shows "loading..." while its load runs.
		assertTrue(text(row(a, 2), R.id.activity_journallist_journalremarks).startsWith("loading..."));
		assertTrue(refreshing(list(a)));
		idleUntilLoaded();
		// The app title comes back once the last load has ended.
		assertEquals("JScan Psychiatry", a.getActionBar().getTitle().toString());
		assertFalse(refreshing(list(a)));
		assertEquals("3 unread articles", text(row(a, 2), R.id.activity_journallist_journalremarks));
		assertEquals("2 unread articles", text(row(a, 6), R.id.activity_journallist_journalremarks));
		// One of the Psychotherapeut's two entries has no date.
		assertEquals("2 unread articles", text(row(a, 8), R.id.activity_journallist_journalremarks));
		assertEquals("3 unread articles", text(row(a, 9), R.id.activity_journallist_journalremarks));
		assertEquals("2 unread articles", text(row(a, 10), R.id.activity_journallist_journalremarks));
	}

	@Test
	public void pullWithoutConnectionToastsAndEnds() {
		JournalListActivity a = Robolectric.setupActivity(JournalListActivity.class);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list(a));
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertFalse(refreshing(list(a)));
		assertEquals(0, feeds().numFeedsLoading());
		assertEquals(0, feeds().rssFeeds().get(0).itemsSortedByDate().size());
	}

	@Test
	public void tapsOpenMyArticlesAndEachFeed() {
		JournalListActivity a = Robolectric.setupActivity(JournalListActivity.class);
		// Row 1 opens My articles with index -1; row 4 opens feed index 2.
		list(a).performItemClick(row(a, 1), 1, 1);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(JournalFeedActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(-1, started.getIntExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, 0));
		list(a).performItemClick(row(a, 4), 4, 4);
		assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, 0));
	}

	@Test
	public void restartBringsBackFeedsArticlesReadMarksAndFavourites() throws Exception {
		feeds().loadFeeds();
		idleUntilLoaded();
		RSSFeed bjp = feeds().rssFeeds().get(3);
		// Article 0 is marked read and article 1 is starred, so the restart can be checked for
		// both.
		bjp.itemsSortedByDate().get(0).setDateItemWasRead(new java.util.Date());
		feeds().favouriteItems().addItem(bjp.itemsSortedByDate().get(1));

		RSSFeedCollection c = restart();
		idleUntilLoaded();
		// The same 9 feeds come back from the saved file, with their titles and logos.
		assertEquals(9, c.rssFeeds().size());
		RSSFeed again = c.rssFeeds().get(3);
		assertEquals("British Journal of Psychiatry", again.title());
		assertEquals(R.drawable.bjp, again.imageResourceID());
		assertEquals(3, again.itemsSortedByDate().size());
		assertNotNull(again.itemsSortedByDate().get(0).dateItemWasRead());
		RSSFeedItem favourite = again.itemsSortedByDate().get(1);
		assertTrue(favourite.itemSaved());
		// assertSame: the restored favourites list holds the very item object of the feed, not a
		// separate copy.
		assertSame(favourite, c.favouriteItems().itemsSortedByDate().get(0));
		assertEquals("Pubmed: Anxiety", c.rssFeeds().get(8).title());
	}

	@Test
	public void fileCutAfterItsFeedListGivesTheDefaultsOnce() throws Exception {
		ArrayList<RSSFeed> feedList = feeds().rssFeeds();
		// Only the feed list is written, so the file ends where the data after it would begin.
		ObjectOutputStream out = new ObjectOutputStream(app().openFileOutput("feeddata.bin", Context.MODE_PRIVATE));
		out.writeObject(feedList);
		out.close();
		RSSFeedCollection c = restart();
		// Reading the cut file still gives the 9 default feeds once, not twice, with the last
		// PubMed search last.
		assertEquals(9, c.rssFeeds().size());
		assertEquals("Pubmed: Anxiety", c.rssFeeds().get(8).title());
	}
}
