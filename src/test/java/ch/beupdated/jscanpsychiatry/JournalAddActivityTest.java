/*
 * Drives the add screen the way a user reaches it, through the list's menu, over a collection
 * without two of the default journals. The add screen's result is then passed back to the list,
 * which loads the feed that was appended last. The add rows are the missing default journals
 * first, then a PubMed search row, then a free RSS row.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ch.beupdated.jscanpsychiatry.data.RSSFeed;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class JournalAddActivityTest extends AppTestBase {
	/**
	 * The list activity is kept because it receives the add screen's result.
	 */
	private JournalListActivity list;
	/**
	 * The intent the list started; receiveResult needs it to match the request.
	 */
	private Intent addIntent;
	private JournalAddActivity add;

	/** The list without Neuropsychopharmacology and Der Nervenarzt; "add feed" opens the add screen. */
	@Before
	public void openAddScreenFromList() {
		// Index 5 is removed before index 1 so that the first removal does not shift the second
		// one; 9 feeds become 7.
		feeds().rssFeeds().remove(5);
		feeds().rssFeeds().remove(1);
		list = Robolectric.setupActivity(JournalListActivity.class);
		shadowOf(list).clickMenuItem(R.id.activity_journallist_menu_item_action_add_feed);
		addIntent = shadowOf(list).getNextStartedActivity();
		add = Robolectric.buildActivity(JournalAddActivity.class, addIntent).setup().get();
	}

	private View addRow(int position) {
		return row(add.getListView(), position);
	}

	private void type(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}

	/** Back on the list with the add screen's result, then the load of a new feed. */
	private RSSFeed returnToList() throws Exception {
		// The result carries the add screen's own code, and the list loads the new feed only when
		// that code is RESULT_OK.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		idleUntilLoaded();
		// New feeds always go last, so the last entry is the one just added.
		return feeds().rssFeeds().get(feeds().rssFeeds().size() - 1);
	}

	@Test
	public void listsMissingDefaultsThenPubmedThenRss() {
		// 4 rows: the 2 missing default journals, the PubMed row and the RSS row.
		assertEquals(4, add.getListView().getAdapter().getCount());
		assertEquals("Add Neuropsychopharmacology", ((Button) addRow(0).findViewById(R.id.activity_journaladd_addbutton)).getText().toString());
		assertNotNull(((ImageView) addRow(0).findViewById(R.id.activity_journaladd_journalimage)).getDrawable());
		assertEquals("Add Der Nervenarzt", ((Button) addRow(1).findViewById(R.id.activity_journaladd_addbutton)).getText().toString());
		assertNotNull(addRow(2).findViewById(R.id.activity_journaladd_item_pubmed_searchterm));
		assertNotNull(addRow(3).findViewById(R.id.activity_journaladd_item_rss_feedurl));
	}

	@Test
	public void addedDefaultJournalComesLastWithLogoLoadsAndIsSaved() throws Exception {
		addRow(0).findViewById(R.id.activity_journaladd_addbutton).performClick();
		assertTrue(add.isFinishing());
		RSSFeed added = returnToList();
		// 10 rows: the sponsor, My articles and 8 feeds, so the new journal is row 9 and feed
		// index 7.
		assertEquals(10, list.<ListView>findViewById(R.id.activity_journallist).getAdapter().getCount());
		assertEquals("Neuropsychopharmacology", JournalListActivityTest.text(JournalListActivityTest.row(list, 9), R.id.activity_journallist_journaltitle));
		assertEquals(R.drawable.npp, added.imageResourceID());
		assertEquals(3, added.itemsSortedByDate().size());
		// After a restart, index 7 of 8 in the saved file is the added journal.
		assertEquals("Neuropsychopharmacology", restart().rssFeeds().get(7).title());
	}

	@Test
	public void addedPubmedSearchLoadsItsTermsArticles() throws Exception {
		View row = addRow(2);
		type(row, R.id.activity_journaladd_item_pubmed_searchterm, "lithium");
		row.findViewById(R.id.activity_journaladd_addbutton_pubmed).performClick();
		RSSFeed added = returnToList();
		assertEquals("Pubmed: lithium", added.title());
		// The search term's results hold one article, identified by its PMID.
		assertEquals(1, added.itemsSortedByDate().size());
		assertEquals("39000104", added.itemsSortedByDate().get(0).identifier());
	}

	@Test
	public void addedRssFeedTakesItsNameAndLoadsFromItsAddress() throws Exception {
		View row = addRow(3);
		type(row, R.id.activity_journaladd_item_rss_name, "Nervenarzt");
		// The address of default feed 5, which the setup removed, typed in under a different name.
		type(row, R.id.activity_journaladd_item_rss_feedurl, feeds().feedDefaultLinks[5]);
		row.findViewById(R.id.activity_journaladd_addbutton_rss).performClick();
		RSSFeed added = returnToList();
		assertEquals("Nervenarzt", added.title());
		// A feed added by address gets the generic RSS logo rather than a journal logo.
		assertEquals(R.drawable.rssfeed, added.imageResourceID());
		assertEquals("Delir nach Schlaganfall", added.itemsSortedByDate().get(1).title());
	}

	@Test
	public void addressThatIsNoUrlAddsNothing() throws Exception {
		// With the address field left empty, the screen stays open and the collection keeps 7
		// feeds.
		addRow(3).findViewById(R.id.activity_journaladd_addbutton_rss).performClick();
		assertFalse(add.isFinishing());
		assertEquals(7, feeds().rssFeeds().size());
	}

	@Test
	public void leavingWithoutAddingChangesNothing() throws Exception {
		// Back gives RESULT_CANCELED, so returnToList loads nothing: feed 0 stays empty and the
		// list keeps 9 rows (2 plus 7).
		add.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(add).getResultCode());
		returnToList();
		assertEquals(7, feeds().rssFeeds().size());
		assertEquals(9, list.<ListView>findViewById(R.id.activity_journallist).getAdapter().getCount());
		assertEquals(0, feeds().rssFeeds().get(0).itemsSortedByDate().size());
	}
}
