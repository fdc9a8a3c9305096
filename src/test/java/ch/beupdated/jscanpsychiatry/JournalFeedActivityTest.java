/*
 * Tests the screen for one feed, and for My articles through index -1. Articles are listed newest
 * first, and read ones are drawn in blue. A pull on a feed reloads only that feed. A pull on My
 * articles makes no network load and drops the articles no longer starred. A star tap adds an
 * article to My articles or takes it out, and the list screen's count follows.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class JournalFeedActivityTest extends AppTestBase {

	/**
	 * setup() runs the activity through to resume without making it visible.
	 */
	static JournalFeedActivity open(int feedIndex) {
		return Robolectric.buildActivity(JournalFeedActivity.class,
				new Intent(app(), JournalFeedActivity.class).putExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, feedIndex))
				.setup().get();
	}

	static ListView list(JournalFeedActivity a) {
		return (ListView) a.findViewById(R.id.activity_journalfeed);
	}

	static View row(JournalFeedActivity a, int position) {
		return row(list(a), position);
	}

	static TextView rowText(JournalFeedActivity a, int position) {
		return (TextView) row(a, position).findViewById(R.id.journalfeed_item_text);
	}

	static void loadAll() throws InterruptedException {
		feeds().loadFeeds();
		idleUntilLoaded();
	}

	@Test
	public void journalShowsArticlesNewestFirstReadOnesInBlue() throws Exception {
		loadAll();
		// The middle article is marked read before opening, so only row 1 takes the read colour
		// rgb(51, 51, 156).
		feeds().rssFeeds().get(0).itemsSortedByDate().get(1).setDateItemWasRead(new Date());
		JournalFeedActivity a = open(0);
		assertEquals("Am J Psychiatry", a.getActionBar().getTitle().toString());
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals("Ketamine maintenance in treatment-resistant depression: a randomized trial", rowText(a, 0).getText().toString());
		assertEquals("Sleep loss and suicidal ideation in adolescents", rowText(a, 2).getText().toString());
		assertEquals(Color.BLACK, rowText(a, 0).getCurrentTextColor());
		assertEquals(Color.rgb(51, 51, 156), rowText(a, 1).getCurrentTextColor());
	}

	@Test
	public void starAddsToMyArticlesAndSecondTapTakesItOut() throws Exception {
		loadAll();
		JournalListActivity list = Robolectric.setupActivity(JournalListActivity.class);
		// The list screen is opened first so that its My articles row can be checked after the
		// star tap.
		JournalFeedActivity a = open(3);
		View star = row(a, 0).findViewById(R.id.journalfeed_item_button);
		star.performClick();
		RSSFeedItem first = feeds().rssFeeds().get(3).itemsSortedByDate().get(0);
		assertTrue(first.itemSaved());
		assertEquals(first, feeds().favouriteItems().itemsSortedByDate().get(0));
		// Row 1 of the list screen is My articles, now holding one unread article.
		assertEquals("1 unread article", JournalListActivityTest.text(JournalListActivityTest.row(list, 1),
				R.id.activity_journallist_favourites_journalremarks));
		// A second tap on the same star removes the article from My articles again.
		star.performClick();
		assertFalse(first.itemSaved());
		assertEquals(0, feeds().favouriteItems().itemsSortedByDate().size());
	}

	@Test
	public void pullReloadsThisFeedAloneAndEndsWithTheLoad() throws Exception {
		// No feed has loaded yet, so a pull on feed 1 can be seen to load only that feed: 1
		// loading, and feed 0 still empty afterwards.
		JournalFeedActivity a = open(1);
		pull(list(a));
		assertEquals(1, feeds().numFeedsLoading());
		assertTrue(feeds().rssFeeds().get(1).isLoading());
		assertTrue(refreshing(list(a)));
		idleUntilLoaded();
		assertFalse(refreshing(list(a)));
		assertEquals(3, list(a).getAdapter().getCount());
		assertEquals(0, feeds().rssFeeds().get(0).itemsSortedByDate().size());
	}

	@Test
	public void pullWithoutConnectionToastsAndEnds() {
		JournalFeedActivity a = open(1);
		// With no active network the pull must end at once with a toast and start no load.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		pull(list(a));
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertFalse(refreshing(list(a)));
		assertEquals(0, feeds().numFeedsLoading());
	}

	@Test
	public void myArticlesNewestFirstAndPullDropsUnstarred() throws Exception {
		loadAll();
		// Feed 3's article 2 and feed 0's article 0 are starred; the newest, the Ketamine article
		// from feed 0, comes first.
		feeds().favouriteItems().addItem(feeds().rssFeeds().get(3).itemsSortedByDate().get(2));
		feeds().favouriteItems().addItem(feeds().rssFeeds().get(0).itemsSortedByDate().get(0));
		JournalFeedActivity a = open(-1);
		assertEquals("My articles", a.getActionBar().getTitle().toString());
		assertEquals(2, list(a).getAdapter().getCount());
		assertEquals("Ketamine maintenance in treatment-resistant depression: a randomized trial", rowText(a, 0).getText().toString());
		assertEquals("Loneliness and depression in later life", rowText(a, 1).getText().toString());
		// Unstarring keeps the row until the next pull. The pull then leaves 1 row and ends at
		// once, since no load takes place.
		row(a, 0).findViewById(R.id.journalfeed_item_button).performClick();
		assertEquals(2, list(a).getAdapter().getCount());
		pull(list(a));
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("Loneliness and depression in later life", rowText(a, 0).getText().toString());
		assertFalse(refreshing(list(a)));
	}
}
