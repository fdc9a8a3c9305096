/*
 * Checks how PubMed search feeds load, sort and format, that a failed reload keeps earlier items,
 * and that JournalScanPubmedParser copes with sparse records. The tests pick feeds by their
 * position in feeds().rssFeeds(), so they rely on the order of that list.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.beupdated.jscanpsychiatry.data.RSSFeed;
import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;
import ch.beupdated.jscanpsychiatry.romeplugins.JournalScanPubmedParser;

import com.sun.syndication.feed.rss.Channel;
import com.sun.syndication.feed.rss.Item;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class PubmedFeedTest extends AppTestBase {

	/**
	 * Reloads every feed and blocks until loading ends, and only then picks one feed.
	 */
	private static RSSFeed loaded(int index) throws Exception {
		feeds().loadFeeds();
		idleUntilLoaded();
		return feeds().rssFeeds().get(index);
	}

	@Test
	public void defaultSearchesListTheirMatchesNewestFirst() throws Exception {
		RSSFeed depression = loaded(7);
		ArrayList<RSSFeedItem> items = depression.itemsSortedByDate();
		assertEquals(3, items.size());
		assertEquals("39000105", items.get(0).identifier());
		assertEquals("39000101", items.get(1).identifier());
		assertEquals("39000103", items.get(2).identifier());
		// GregorianCalendar months count from zero, so (2026, 11, 12) is 12 December 2026 at
		// midnight in the default time zone.
		assertEquals(new GregorianCalendar(2026, 11, 12).getTime(), items.get(0).date());
		// Feed 8 holds two items, as the next tests show, so both still count as unread right
		// after loading.
		assertEquals(2, feeds().rssFeeds().get(8).numItemsUnread());
	}

	@Test
	public void articleSummaryHasAuthorsThenAbstractAndLinksToPmid() throws Exception {
		RSSFeedItem item = loaded(8).itemsSortedByDate().get(1);
		assertEquals("Comorbid depression and anxiety after myocardial infarction", item.title());
		// The authors come comma-joined in a grey italic paragraph, and the abstract follows it
		// with no separator.
		assertEquals("<p style=\"font-style : italic; color: #404040;\">Rossi L, Brown K, Sato H</p>"
				+ "Patients with both depression and anxiety had the highest cardiac readmission rate.", item.summary());
		assertEquals("http://www.ncbi.nlm.nih.gov/pubmed/39000103", item.link());
	}

	@Test
	public void replyThatIsNoReportKeepsArticlesAndEndsLoading() throws Exception {
		RSSFeed anxiety = loaded(8);
		ArrayList<RSSFeedItem> before = new ArrayList<RSSFeedItem>(anxiety.itemsSortedByDate());
		assertEquals(2, before.size());
		anxiety.setUrl(new URL("http://www.ncbi.nlm.nih.gov/error.html"));
		feeds().loadFeeds();
		idleUntilLoaded();
		// A reply that holds no search report must still end loading and leave the earlier items
		// in place.
		assertFalse(anxiety.isLoading());
		assertEquals(before, anxiety.itemsSortedByDate());
	}

	@Test
	public void parserFillsMissingDatePartsAndKeepsRecordsWithoutCitation() throws Exception {
		String doc = "<pre><PubmedArticle><MedlineCitation><PMID>7</PMID><DateCreated><Year>2020</Year></DateCreated>"
				+ "<Article><ArticleTitle>T</ArticleTitle><AuthorList><Author><LastName>O'Brien</LastName></Author>"
				+ "</AuthorList></Article></MedlineCitation></PubmedArticle><PubmedArticle/></pre>";
		Channel channel = (Channel) new JournalScanPubmedParser().parse(new SAXBuilder().build(new StringReader(doc)), false);
		assertEquals(2, channel.getItems().size());
		Item item = (Item) channel.getItems().get(0);
		// Only the year 2020 is given, so the missing month and day become January 1 (month 0).
		assertEquals(new GregorianCalendar(2020, 0, 1).getTime(), item.getPubDate());
		// The apostrophe comes out as &#39;, and with no abstract the description is the author
		// paragraph alone.
		assertEquals("<p style=\"font-style : italic; color: #404040;\">O&#39;Brien</p>", item.getDescription().getValue());
		// The empty PubmedArticle still yields an item, with a null title.
		assertEquals(null, ((Item) channel.getItems().get(1)).getTitle());
	}
}
