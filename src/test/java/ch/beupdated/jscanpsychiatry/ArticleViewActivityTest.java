/*
 * Tests the article screen over feeds loaded from the server. It covers the summary page and the
 * read mark, previous and next moves, share, the browser, My articles, mark unread, the
 * mail-myself flow with the address screen, Up back to the feed screen, and the queue of read
 * articles that survives a restart. The feed and article indices are positions in each loaded
 * feed's itemsSortedByDate list.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ActivityChooserModel;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.webkit.WebView;

import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;

import com.android.internal.view.menu.MenuBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ArticleViewActivityTest extends AppTestBase {

	/**
	 * Loads all feeds first, because the extras point into articles that exist only after a load.
	 * visible() shows the window so that the action bar and its tabs can be used.
	 */
	static ArticleViewActivity open(int feedIndex, int articleIndex) throws Exception {
		feeds().loadFeeds();
		idleUntilLoaded();
		return Robolectric.buildActivity(ArticleViewActivity.class, new Intent(app(), ArticleViewActivity.class)
				.putExtra(ArticleViewActivity.INTENT_EXTRA_FEEDINDEX, feedIndex)
				.putExtra(ArticleViewActivity.INTENT_EXTRA_ARTICLEINDEX, articleIndex)).setup().visible().get();
	}

	/**
	 * The summary tab writes its HTML with loadDataWithBaseURL; this returns the data from the
	 * last such call.
	 */
	static String page(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.articleview_webview)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * The same ordering the activity's article index counts in.
	 */
	static RSSFeedItem article(int feedIndex, int articleIndex) {
		return feeds().rssFeeds().get(feedIndex).itemsSortedByDate().get(articleIndex);
	}

	/**
	 * A new menu on each call, so the enabled states and icons reflect the article shown at that
	 * moment.
	 */
	static Menu menu(ArticleViewActivity a) {
		Menu menu = new MenuBuilder(a);
		a.onCreateOptionsMenu(menu);
		return menu;
	}

	static void mailAddress(String address) {
		app().getSharedPreferences("journalscan", Context.MODE_PRIVATE).edit().putString("mymailaddress", address).commit();
	}

	/** The menu item opens the mail-address screen for the given request; returns its intent. */
	static Intent askedForAddress(ArticleViewActivity a, int menuItem, int requestCode) {
		shadowOf(a).clickMenuItem(menuItem);
		ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, ask.requestCode);
		assertEquals(ArticleActivitySetMyMailAddress.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		return ask.intent;
	}

	@Test
	public void openingShowsSummaryMarksReadAndWebTabLoadsLink() throws Exception {
		ArticleViewActivity a = open(0, 0);
		// Summary page layout: the title centred in bold, then the description, then a hint to
		// switch to the webpage tab.
		assertEquals("<html><body style='font-family:Helvetica;'><!-- user comment -->"
				+ "<div style='margin:0px auto;text-align:center;font-weight:bold'>Ketamine maintenance in treatment-resistant depression: a randomized trial</div>"
				+ "<p><b>Objective:</b> The authors compared weekly and biweekly ketamine maintenance over six months. <b>Results:</b> Relapse rates were similar."
				+ "<p style='text-align:center;margin:20px auto;font-style:italic;'>Please switch to the webpage view for more detail.</p></p></body></html>", page(a));
		assertNotNull(article(0, 0).dateItemWasRead());
		// Tab 1 is the webpage view, which loads the article's link.
		a.getActionBar().getTabAt(1).select();
		assertEquals("http://ajp.example.org/content/101",
				shadowOf((WebView) a.findViewById(R.id.articleview_webview)).getLastLoadedUrl());
	}

	@Test
	public void previousAndNextMoveInDateOrderAndDimAtTheEnds() throws Exception {
		// Worked example: from article 1, previous goes to article 0, where previous is disabled
		// and its icon alpha is 0x40 (64 of 255). Three nexts then go 0 to 1 to 2, and the third
		// stays on 2, the last of three, where next is disabled.
		ArticleViewActivity a = open(0, 1);
		Menu menu = menu(a);
		assertTrue(menu.findItem(R.id.activity_articleview_menu_item_action_prev_item).isEnabled());
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.activity_articleview_menu_item_action_prev_item)));
		assertNotNull(article(0, 0).dateItemWasRead());
		assertTrue(page(a).contains("Ketamine maintenance"));
		MenuItem prev = menu(a).findItem(R.id.activity_articleview_menu_item_action_prev_item);
		assertFalse(prev.isEnabled());
		assertEquals(0x40, prev.getIcon().getAlpha());
		a.onOptionsItemSelected(menu.findItem(R.id.activity_articleview_menu_item_action_next_item));
		a.onOptionsItemSelected(menu.findItem(R.id.activity_articleview_menu_item_action_next_item));
		a.onOptionsItemSelected(menu.findItem(R.id.activity_articleview_menu_item_action_next_item));
		assertNotNull(article(0, 2).dateItemWasRead());
		assertTrue(page(a).contains("Sleep loss and suicidal ideation"));
		assertFalse(menu(a).findItem(R.id.activity_articleview_menu_item_action_next_item).isEnabled());
	}

	@Test
	public void shareCarriesLinkTitleAndHtml() throws Exception {
		// Feed 3 is the British Journal of Psychiatry.
		ArticleViewActivity a = open(3, 0);
		// Creating the menu sets the share intent, which is read back through the chooser model's
		// default history file.
		menu(a);
		Intent share = ActivityChooserModel.get(a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://bjp.example.org/content/101", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Mortality gap in severe mental illness, 2000 to 2020", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("<a href=\"http://bjp.example.org/content/101\">Link to full article</a>"));
	}

	@Test
	public void browserMyArticlesAndMarkUnread() throws Exception {
		ArticleViewActivity a = open(3, 1);
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_showinbrowser);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://bjp.example.org/content/102", view.getDataString());
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_addtomyarticles);
		assertEquals(article(3, 1), feeds().favouriteItems().itemsSortedByDate().get(0));
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_markunread);
		// Feed 3 is back to 3 unread: only article 1 was ever opened, and it has just been marked
		// unread again.
		assertNull(article(3, 1).dateItemWasRead());
		assertEquals(3, feeds().rssFeeds().get(3).numItemsUnread());
	}

	@Test
	public void mailMyselfGoesToStoredAddress() throws Exception {
		mailAddress("me@example.org");
		ArticleViewActivity a = open(3, 0);
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_mailmyself);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals("message/rfc822", mail.getType());
		assertEquals("me@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Mortality gap in severe mental illness, 2000 to 2020", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(text.contains("The gap in life expectancy did not narrow over two decades."));
		// The mail body ends with a blank line and then the article link.
		assertTrue(text.endsWith("\n\nhttp://bjp.example.org/content/101"));
	}

	@Test
	public void mailMyselfWithoutAddressAsksFirstAndSendsOnlyAfterOkWithAddress() throws Exception {
		ArticleViewActivity a = open(3, 0);
		// With no address stored, mail-myself asks for one first. Cancel sends nothing. OK sends
		// nothing while no address is stored. OK after an address is stored sends the mail to it.
		Intent ask = askedForAddress(a, R.id.activity_articleview_menu_item_action_mailmyself, ArticleViewActivity.INTENT_REQUEST_MYMAILADDRESSANDMAIL);
		shadowOf(a).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		mailAddress("new@example.org");
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		assertEquals("new@example.org", shadowOf(a).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void setMyMailAddressOpensTheScreenAndSendsNothing() throws Exception {
		ArticleViewActivity a = open(3, 0);
		// Setting the address alone sends no mail on OK, but a later mail-myself uses the new
		// address without asking again.
		Intent ask = askedForAddress(a, R.id.activity_articleview_menu_item_action_setmailmyself, ArticleViewActivity.INTENT_REQUEST_MYMAILADDRESS);
		mailAddress("set@example.org");
		shadowOf(a).receiveResult(ask, Activity.RESULT_OK, null);
		assertNull(shadowOf(a).getNextStartedActivity());
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_mailmyself);
		assertEquals("set@example.org", shadowOf(a).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void upReturnsToTheSameFeedWithTheLastArticleHighlighted() throws Exception {
		feeds().loadFeeds();
		idleUntilLoaded();
		ActivityController<JournalFeedActivity> feed = Robolectric.buildActivity(JournalFeedActivity.class,
				new Intent(app(), JournalFeedActivity.class).putExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, 3)).setup().visible();
		ListView list = JournalFeedActivityTest.list(feed.get());
		// Opens article 0 of feed 3; next moves to article 1, and Up must then return to the feed
		// screen with that article marked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(feed.get()).getNextStartedActivity();
		ArticleViewActivity a = Robolectric.buildActivity(ArticleViewActivity.class, opened).setup().get();
		shadowOf(a).clickMenuItem(R.id.activity_articleview_menu_item_action_next_item);
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(JournalFeedActivity.class.getName(), shadowOf(a).getResultIntent().getComponent().getClassName());
		// singleTop keeps the feed screen, and with it the feed index, when Up comes back to it.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app().getPackageManager()
				.getActivityInfo(new ComponentName(app(), JournalFeedActivity.class), 0).launchMode);
		// Pausing and resuming around the result follows the real order, in which onActivityResult
		// comes before onResume.
		feed.pause();
		shadowOf(feed.get()).receiveResult(opened, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		feed.resume();
		// Lets work posted on the main looper run, so that the highlight is applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Br J Psychiatry", feed.get().getActionBar().getTitle().toString());
		// Row 1, the article last shown, gets a translucent blue background (alpha 64); row 0,
		// where the screen was entered, gets none.
		assertEquals(Color.argb(64, 128, 128, 255), ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());
		assertNull(list.getChildAt(0).getBackground());
	}

	@Test
	public void openingAnUnreadArticleRecordsItInTheReadQueueWhichSurvivesRestart() throws Exception {
		open(3, 0);
		// Marking article 1 read directly means opening it is not the first read, so only article
		// 0 goes into the queue.
		article(3, 1).setDateItemWasRead(new Date());
		open(3, 1);
		Map<?, ?> queue = (Map<?, ?>) field(feeds(), "readArticleQueue");
		assertEquals(1, queue.size());
		List<String> recorded = Arrays.asList("Mortality gap in severe mental illness, 2000 to 2020", "British Journal of Psychiatry");
		// The queue is keyed by the article link, and each entry holds the article title and the
		// feed title.
		assertEquals(recorded, queue.get("http://bjp.example.org/content/101"));
		feeds().saveFeedsToFile();
		assertEquals(recorded, ((Map<?, ?>) field(restart(), "readArticleQueue")).get("http://bjp.example.org/content/101"));
	}
}
