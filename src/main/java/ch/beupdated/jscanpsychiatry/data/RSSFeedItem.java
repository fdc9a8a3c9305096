/*
 * Holds one article taken from a ROME SyndEntry, along with reader state: when it was read,
 * whether it is saved, and a statistics count. Parsing fills in the article fields and replaces
 * missing values with defaults, so the text getters never return null after an update. Copying
 * from another item refreshes the article fields and keeps the reader state. Custom serialization
 * writes the fields in a fixed order and leaves out the back-reference to the owning feed, so a
 * deserialized item has feed set to null.
 */
package ch.beupdated.jscanpsychiatry.data;

import com.sun.syndication.feed.synd.SyndContent;
import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class RSSFeedItem implements Serializable {

    private static final long	serialVersionUID	= 1L;
    
	String                      identifier;
	String						title;				// <title>
	String	 					link;				// <link> Links to the news article on the publisher's website
	Date 					    date;				// <pubDate>, <dc:date>, <issued> The date the item was published;
	Date					    updated;			// <dc:date>, <updated> The date the item was updated by the publisher
	String 		         		summary;			// <description>, <dc:description>, <summary>
	String		                content;			// <content>
	List<SyndEnclosure> 	    enclosures;
	
	Date					    dateItemWasRead;
	boolean 					itemSaved;
	/**
	 * Starts at -1 in the constructor; it is saved and restored but not changed here.
	 */
	int							numTimesReadInStats;
	String						sourceTitle;
	
    RSSFeed feed;

	public RSSFeedItem(RSSFeed f) {
		feed = f;
		numTimesReadInStats = -1;
	}

	public void updateCommentFromParserFeedItem(SyndEntry feedItem) {
	}
	
	/**
	 * A missing description or content leaves the earlier summary or content in place; every other
	 * parsed field is overwritten on each call.
	 */
	public void updateFromParserFeedItemWithoutComment(SyndEntry feedItem) {
		identifier = feedItem.getUri();
		title		= feedItem.getTitle();
		link		= feedItem.getLink();
		date	= feedItem.getPublishedDate();
		updated		= feedItem.getUpdatedDate();
		if (feedItem.getDescription() != null) summary	= feedItem.getDescription().getValue();
		// Only the first content module is used
		if (feedItem.getContents() != null && feedItem.getContents().size() > 0) {			
			SyndContent c = (SyndContent)feedItem.getContents().get(0);
			content = c.getValue();
		}
		enclosures 	= feedItem.getEnclosures();
		if (identifier == null) identifier = "";
		if (title == null) title = "";
		if (link== null) link = "";
		if (content == null) content = "";
		// With no description, the content is moved into the summary. For example, content "X"
		// gives summary "X" and content "", and when both are missing, both become "".
		if (summary == null) {
			summary = content;
			content = "";
		}
		if (sourceTitle == null) sourceTitle = "";
		// The missing date is copied from the other one; if both are absent, both get the current
		// time, so date() is never null after this.
		if (date == null && updated != null) {
			date = updated;
		} else if (date != null && updated == null) {
			updated = date;
		} else if (date == null && updated == null) {
			date = new Date();
			updated = date;			
		}
	}
	
	/**
	 * The read date, saved flag, stats count and feed are left unchanged, so reader state survives
	 * a refresh; the enclosures list is shared with the other item, not copied.
	 */
	public void updateFromOtherFeedItem(RSSFeedItem feedItem) {
		identifier = feedItem.identifier;
		title		= feedItem.title;
		link		= feedItem.link;
		date	= feedItem.date;
		updated		= feedItem.updated;
		summary	= feedItem.summary;
		content	= feedItem.content;
		enclosures 	= feedItem.enclosures;
		sourceTitle = feedItem.sourceTitle;
	}

	public String identifier() {
		return identifier;
	}
	
	public String title() {
		return title;
	}

	public String summary() {
		return summary;
	}

	public String link() {
		return link;
	}

	public String sourceTitle() {
		return sourceTitle;
	}

	public Date date() {
		return date;
	}

	public RSSFeed feed() {
		return feed;
	}

	public boolean itemSaved() {
		return itemSaved;
	}

	public Date dateItemWasRead() {
		return dateItemWasRead;
	}
	
	public void setDateItemWasRead(Date d) {
		dateItemWasRead = d;
	}
	
	// Custom serialization
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		// The order and types here must match readObject exactly; changing one without the other
		// makes files saved earlier unreadable.
		out.writeUnshared(identifier);
		out.writeUnshared(title);
		out.writeUnshared(link);
		out.writeUnshared(date);
		out.writeUnshared(updated);
		out.writeUnshared(summary);
		out.writeUnshared(content);
		out.writeUnshared(enclosures);
		out.writeUnshared(sourceTitle);
		out.writeUnshared(dateItemWasRead);
		out.writeBoolean(itemSaved);
		out.writeInt(numTimesReadInStats);
	}
	
	/**
	 * Restores the fields in the order writeObject wrote them; feed is not in the stream and stays
	 * null.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		identifier = (String)in.readUnshared();
		title = (String)in.readUnshared();
		link = (String)in.readUnshared();
		date = (Date)in.readUnshared();
		updated = (Date)in.readUnshared();
		summary = (String)in.readUnshared();
		content = (String)in.readUnshared();
		enclosures = (List<SyndEnclosure>)in.readUnshared();
		sourceTitle = (String)in.readUnshared();

		dateItemWasRead = (Date)in.readUnshared();
		itemSaved = in.readBoolean();
		numTimesReadInStats = in.readInt();
	}
	
	
	
}
