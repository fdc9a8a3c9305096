/*
 * Keeps one downloaded syndication feed as a date-sorted list of items and merges each fresh
 * download into it. loadFeed starts a FeedDownload task on a shared executor, and its worker
 * thread fetches and parses the feed into syndFeed. parseFeed then merges the entries into the
 * list, honouring comments changed here and items the user removed, and moves long-read items
 * aside. onPostExecute clears isLoading and notifies both delegates, while items added through
 * addFeedItem get far-future dates so they sort ahead of downloaded ones.
 */
package ch.beupdated.jscanpsychiatry.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.fetcher.FeedFetcher;
import com.sun.syndication.fetcher.FetcherException;
import com.sun.syndication.fetcher.impl.HttpURLFeedFetcher;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.ParsingFeedException;
import com.sun.syndication.io.SyndFeedInput;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.xml.sax.InputSource;

public class RSSFeed implements RSSFeedViewerFeedDataInterface, Serializable {
	private static final long serialVersionUID = 1L;
	// 20 years
	private static final long kFarFutureTimeIntervalInMS = 630720000000L;
	
	private String title;
	/**
	 * Not serialized: after reading it is zero, and only imageResourceName is restored.
	 */
	private int imageResourceID;
	private String imageResourceName;
	private String imageURLFromFeed;
	private String shortTitle;
	private String recommendationMailAddress;
	private URL url;
	private ArrayList<RSSFeedItem> feedItemsSortedByDate = new ArrayList<RSSFeedItem>(256);
	/**
	 * Read items moved out of the visible list by parseFeed, kept so matching entries in later
	 * downloads are not added again as new.
	 */
	private ArrayList<RSSFeedItem> oldReadItems = new ArrayList<RSSFeedItem>(256);
	
	// lookup table for faster access, rebuilt after deserialization
	private HashMap<String, RSSFeedItem> feedItemsByIdentifiers = new HashMap<String, RSSFeedItem>(256); 

	/**
	 * Identifiers whose comment changed here; parseFeed keeps these items' comments instead of
	 * taking them from the download.
	 */
	private HashSet<String> itemIDsWithChangedComments = new HashSet<String>(256);
	/**
	 * Identifiers removed through removeFeedItemByUserWithID; parseFeed will not re-add them, and
	 * addFeedItem clears an identifier it adds back.
	 */
	private HashSet<String> itemIDsRemovedFromFeedByUserSinceLastPublish = new HashSet<String>(256);
	/**
	 * Removed identifiers, each with a date; these also block re-adding in parseFeed, and
	 * writeObject deletes entries past a fixed age.
	 */
	private HashMap<String, Date> itemIDsRemovedFromFeedByUserBeforeLastPublish = new HashMap<String, Date>(256);
	
	/**
	 * Shared by every feed: with no core threads and a SynchronousQueue hand-off, each load gets
	 * its own thread, and threads idle for three minutes end.
	 */
	private static final ThreadPoolExecutor feedLoadExecutor = new ThreadPoolExecutor(0 , Integer.MAX_VALUE, 3, TimeUnit.MINUTES, new SynchronousQueue<Runnable>());

	/**
	 * isLoading starts false, and every list and map starts empty.
	 */
	RSSFeed(final URL url, RSSFeedDelegate delegate) {
		this.url = url;
		delegateForFeedCollection = delegate;
		isLoading = false;
	}
	
	public String title() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public int imageResourceID() {
		return imageResourceID;
	}
	
	String imageResourceName() {
		return imageResourceName;
	}
	
	/**
	 * The name is stored too because only the name, not the ID, is serialized.
	 */
	void setImageResourceID(Context context, int resourceID) {
		imageResourceID = resourceID;
		imageResourceName = context.getResources().getResourceName(resourceID);		
	}

	@Override
	public String shortTitle() {
		return shortTitle == null ? title() : shortTitle;
	}
	
	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}
	
	public String recommendationMailAddress() {
		return recommendationMailAddress;
	}	
	
	public void setRecommendationMailAddress(String recommendationMailAddress) {
		this.recommendationMailAddress = recommendationMailAddress;
	}
	
	@Override
	public ArrayList<RSSFeedItem> itemsSortedByDate() {
		return feedItemsSortedByDate;
	}

	/**
	 * Fills the map from the visible list only, so items in oldReadItems cannot be found through
	 * findFeedItemWithID.
	 */
	private void updateFeedItemIdentifiers() {
		feedItemsByIdentifiers.clear();
		for (RSSFeedItem feedItem : feedItemsSortedByDate) {								
			assert(!feedItemsByIdentifiers.containsKey(feedItem.identifier));
			feedItemsByIdentifiers.put(feedItem.identifier, feedItem);
		}		
	}
	
	@Override
	public void feedItemsChanged() {
		
	}
	
	@Override
	public boolean canBeEdited() {
		return false;
	}
	
	@Override
	public boolean canBeCommented() {
		return false;
	}

	@Override	
	public RSSFeedDelegate delegateForView() {
		return delegateForView;
	}

	@Override
	public void setDelegateForView(RSSFeedDelegate delegate) {
		delegateForView = delegate;
	}
	
	/**
	 * Fetching and merging run on a worker thread in doInBackground, so parseFeed changes the item
	 * lists there; the delegate calls happen in onPostExecute.
	 */
	private class FeedDownload extends AsyncTask<URL, Void, String> {
		public FeedDownload() {
			
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			isLoading = false;
			onFeedDidUpdate();
		}
	
		/**
		 * Reads the whole response into a string, rewrites four entities and strips leading
		 * whitespace, then parses the text with the syndication library; the finally block
		 * disconnects even when parsing throws.
		 */
		private SyndFeed readPubmedFeed(URL url) throws IOException, IllegalArgumentException, FeedException {
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    urlConnection.setRequestProperty("User-Agent", "JScanAndr");
		    SyndFeed feed;
		    try {
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());		        
		        String charset = "UTF-8";	                			        
		        
		    	// getContentLength gives -1 when the length is unknown, so the buffer always
		    	// starts with room for at least 16384 chars.
		    	StringBuilder feedText = new StringBuilder(Math.max(16384, urlConnection.getContentLength()));
		    	
				{
					InputStreamReader feedReader = new InputStreamReader(in, charset);											    		
					try {
						final char buffer[] = new char[16384];
						for (;;) {
							int readLength = feedReader.read(buffer, 0, buffer.length);
							if (readLength == -1) {
								break;
							}
							feedText.append(buffer, 0, readLength);
						}
					} finally {
			    		feedReader.close();
			    		System.gc();
					}			    	
			    	
					// decode these entities back to plain characters; this garbles the xml
					String[] replaceMe   = {"&quot;", "&apos;", "&lt;", "&gt;"};
					String[] replaceWith = {"\"",     "'",      "<",    ">"};
					
					// we do a pseudo-rexexp replacement to avoid using regexps
					for (int i = 0; i < replaceMe.length; ++i) {
						// pos is not advanced after a replace, because each replacement is shorter
						// than its entity. For "&lt;&lt;", the match at 0 becomes "<", and the
						// next search from 0 finds the second entity at 1.
						for (int pos = 0; (pos = feedText.indexOf(replaceMe[i], pos)) >= 0; ) {
							feedText.replace(pos, pos + replaceMe[i].length(), replaceWith[i]);
						}
					}
					
					// remove whitespace etc at begin
					while (feedText.length() > 0 && (feedText.charAt(0) == ' ' || feedText.charAt(0) == '\n' || feedText.charAt(0) == '\r')) {
						feedText.deleteCharAt(0);
					}
				}
				
				SyndFeedInput syndFeedInput;
				{
					try {
						syndFeedInput = new SyndFeedInput(false);
				        
				        InputSource inputSource = new InputSource(new StringReader(feedText.toString()));
				        inputSource.setEncoding(charset);
				        feed = syndFeedInput.build(inputSource);
				    } catch (ParsingFeedException e) {
				    	throw e;
				    }
				} 
                
		    } finally {
		        urlConnection.disconnect();
				System.gc();
		    }
		    return feed;		
		}
	
		@Override
		protected String doInBackground(URL ... params) {			
			URL feedURL = params[0];
			
			// Feeds on this one host go through readPubmedFeed; all others use the library's
			// HttpURLFeedFetcher.
			boolean pubmedFeed = feedURL.getHost().equals("www.ncbi.nlm.nih.gov");
			
			try {							
				if (pubmedFeed) {
					syndFeed = readPubmedFeed(feedURL);
				} else  {
					FeedFetcher feedFetcher = new HttpURLFeedFetcher();
					syndFeed = feedFetcher.retrieveFeed(feedURL);						
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FeedException e) {
				e.printStackTrace();
			} catch (FetcherException e) {
				e.printStackTrace();
			} 
			return syndFeed == null ? "Failed to read feed for URL " + feedURL : parseFeed();
		}
	}
	
	@Override
	public void loadFeed(final ConnectivityManager connectivityManager) {
		// The isLoading flag blocks a second download of the same feed while one runs. Without a
		// connected network, the did-update call follows the will-update call at once, so
		// listeners still see a finished update.
		if (!isLoading) {
			isLoading = true;				
			onFeedStartUpdate();
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();				
			if (networkInfo != null && networkInfo.isConnected()) {
				new FeedDownload().executeOnExecutor(feedLoadExecutor, url);
			} else {
				isLoading = false;
				onFeedDidUpdate();
			}
		}
	}
	
	@Override
	public boolean isLoading() {
		return isLoading;
	}
	
	@Override
	public int numItemsUnread() {
		int itemsUnread = 0;
		for (RSSFeedItem r : feedItemsSortedByDate()) {
			if (r.dateItemWasRead == null) {
				itemsUnread++;
			}
		}
		return itemsUnread;
	}

	@Override
	public int numItemsCommented() {
		return 0;
	}

	@Override	
	public RSSFeedDelegate delegateForFeedCollection() {
		return delegateForFeedCollection;
	}

	@Override
	public void setDelegateForFeedCollection(RSSFeedDelegate delegate) {
		delegateForFeedCollection = delegate;
	}
	
	public URL url() {
		return url;
	}
	
	public void setUrl(URL url) {
		this.url = url;
	}
	
	/**
	 * Adds a copy of another feed's item at the front, or returns null if the identifier is
	 * already present. With an empty list, updated becomes now plus the far-future interval. If
	 * the front item is already more than half that interval ahead, the copy's updated date is one
	 * second after it, so the latest addition stays first. Otherwise it is now plus the interval.
	 */
	public RSSFeedItem addFeedItem(RSSFeedItem feedItem) {
		RSSFeedItem newItem;
		if (containsFeedItem(feedItem)) {
			newItem = null;
		} else {
			newItem = new RSSFeedItem(this);			
			newItem.updateFromOtherFeedItem(feedItem);
						
			long nowT = new Date().getTime();
			if (feedItemsSortedByDate.isEmpty()) {
				newItem.updated = new Date(nowT + kFarFutureTimeIntervalInMS);
			} else {
				RSSFeedItem previousItem = feedItemsSortedByDate.get(0);
				if (previousItem.updated.getTime() - nowT > kFarFutureTimeIntervalInMS / 2) {
					newItem.updated = new Date(previousItem.updated.getTime() + 1000);					
				} else {
					newItem.updated = new Date(nowT + kFarFutureTimeIntervalInMS);
				}
			}
						
			// The source title falls back to the source feed's short title, then its title;
			// feedItem.sourceTitle must be non-null here.
			if (feedItem.sourceTitle.length() > 0) {
				newItem.sourceTitle = feedItem.sourceTitle;
			} else if (feedItem.feed.shortTitle != null && feedItem.feed.shortTitle.length() > 0) {
				newItem.sourceTitle = feedItem.feed.shortTitle;
			} else {
				newItem.sourceTitle = feedItem.feed.title;
			}
			feedItemsSortedByDate.add(0, newItem);
			
			assert(!feedItemsByIdentifiers.containsKey(newItem.identifier));
			feedItemsByIdentifiers.put(newItem.identifier, newItem);
			
			// This undoes a removal recorded since the last publish, but not one in
			// itemIDsRemovedFromFeedByUserBeforeLastPublish.
			itemIDsRemovedFromFeedByUserSinceLastPublish.remove(newItem.identifier);
		}
		return newItem;
	}
	
	RSSFeedItem findFeedItemWithID(String feedItemIdentifier) {		
		return feedItemsByIdentifiers.get(feedItemIdentifier);
	}
	

	boolean removeFeedItemWithID(String feedItemIdentifier) {
		RSSFeedItem i = feedItemsByIdentifiers.get(feedItemIdentifier);
		if (i != null) {
			// Removes the item from both the list and the map so they stay in step; oldReadItems
			// is not touched.
			feedItemsSortedByDate.remove(i);
			feedItemsByIdentifiers.remove(feedItemIdentifier);
		}

		return i != null;
	}
	
	boolean removeFeedItemByUserWithID(String feedItemIdentifier) {
		boolean success = false;
		if (removeFeedItemWithID(feedItemIdentifier)) {
			itemIDsRemovedFromFeedByUserSinceLastPublish.add(feedItemIdentifier);
			success = true;
		}
		return success;
	}
	
	boolean hasUserRemovedFeedItemWithID(String feedItemIdentifier) {
		return itemIDsRemovedFromFeedByUserSinceLastPublish.contains(feedItemIdentifier) || itemIDsRemovedFromFeedByUserBeforeLastPublish.containsKey(feedItemIdentifier);
	}
	
	boolean containsFeedItem(RSSFeedItem feedItem) {
		return feedItemsByIdentifiers.containsKey(feedItem.identifier);
	}
	
	public void commentChangedOnItemWithID(String itemID) {
		itemIDsWithChangedComments.add(itemID);
	}
	
	public boolean hasCommentChangedOnItemWithID(String itemID) {
		return itemIDsWithChangedComments.contains(itemID);
	}
	
	public boolean hasAnyCommentChanged() {
		return !itemIDsWithChangedComments.isEmpty();
	}
	
	public ArrayList<RSSFeedItem> feedItemsSortedByDate() {
		return feedItemsSortedByDate;
	}
	
	void write(DataOutputStream dos) {
		
	}

	private RSSFeedDelegate delegateForView;
	private RSSFeedDelegate delegateForFeedCollection;
	private SyndFeed syndFeed;
	private boolean isLoading;
	
	private void onFeedStartUpdate() {
		if (delegateForFeedCollection != null) {
			delegateForFeedCollection.feedWillUpdate(this);
		}
		if (delegateForView != null) {
			delegateForView.feedWillUpdate(this);
		}
	}

	private void onFeedDidUpdate() {
		if (delegateForFeedCollection != null) {
			delegateForFeedCollection.feedDidUpdate(this);
		}
		if (delegateForView != null) {
			delegateForView.feedDidUpdate(this);
		}
	}
	
	private String parseFeed() {	
		// Old read items go into the lookup as well. An entry still in the download then updates
		// the archived item in place instead of coming back as new, and that item stays in
		// oldReadItems.
		HashMap<String, RSSFeedItem> lookup = new HashMap<String, RSSFeedItem>(feedItemsSortedByDate.size() + oldReadItems.size());  
		for (RSSFeedItem feedItem : feedItemsSortedByDate) {								
			assert(!lookup.containsKey(feedItem.identifier));
			lookup.put(feedItem.identifier, feedItem);
		}
		for (RSSFeedItem feedItem : oldReadItems) {								
			assert(!lookup.containsKey(feedItem.identifier));
			lookup.put(feedItem.identifier, feedItem);
		}
		
		// parse
		@SuppressWarnings("unchecked")
		List<SyndEntry> entries = syndFeed.getEntries();
		Date feedOldestDate = new Date();
		
		HashSet<String> itemIDsInSyndFeed = new HashSet<String>(entries.size());		
		for (SyndEntry syndFeedItem : entries) {
			itemIDsInSyndFeed.add(syndFeedItem.getUri());
			
			// Tracks the oldest published date among downloaded entries, starting from now. It
			// caps the cutoff used below for dropping old read items. Entries without one are
			// skipped.
			if (syndFeedItem.getPublishedDate() != null && feedOldestDate.after(syndFeedItem.getPublishedDate())) {
				feedOldestDate = syndFeedItem.getPublishedDate();
			}
			
			RSSFeedItem rssFeedItem = lookup.get(syndFeedItem.getUri());
			if (rssFeedItem == null) {
				if (!hasUserRemovedFeedItemWithID(syndFeedItem.getUri())) {
					// New entries are appended here and put in order by the sort below;
					// identifiers the user removed are skipped.
					rssFeedItem = new RSSFeedItem(this);
					feedItemsSortedByDate.add(rssFeedItem);
				    lookup.put(syndFeedItem.getUri(), rssFeedItem);					
					rssFeedItem.updateFromParserFeedItemWithoutComment(syndFeedItem);
					rssFeedItem.updateCommentFromParserFeedItem(syndFeedItem);
				}
			} else {
				if (!canBeEdited()) {
					rssFeedItem.updateFromParserFeedItemWithoutComment(syndFeedItem);
				}
				// A comment changed here wins over the downloaded one.
				if (!hasCommentChangedOnItemWithID(rssFeedItem.identifier)) {
					rssFeedItem.updateCommentFromParserFeedItem(syndFeedItem);
				}
			}
		}
		// Newest updated date first, which puts addFeedItem's far-ahead items at the front.
		Collections.sort(feedItemsSortedByDate, new Comparator<RSSFeedItem>() {
			@Override
			public int compare(RSSFeedItem r1, RSSFeedItem r2) {				
				return r2.updated.compareTo(r1.updated);
			}});
		
		if (syndFeed.getImage() != null) {
			imageURLFromFeed = syndFeed.getImage().getUrl();
		}
		
		long nowT = new Date().getTime();

		// remove recent items that are no longer in the feed
		if (!canBeEdited() && canBeCommented()) {
			// Relies on the sort: far-future items come first, so the loop drops those missing
			// from the download and stops at the first ordinary item.
			int i = 0;
			while (i < feedItemsSortedByDate.size()) {
				RSSFeedItem feedItem = feedItemsSortedByDate.get(i);
				if (feedItem.updated.getTime() - nowT > kFarFutureTimeIntervalInMS / 2) {
					if (!itemIDsInSyndFeed.contains(feedItem.identifier)) {
						feedItemsSortedByDate.remove(i);
						continue;
					}
				} else {
					break;
				}
				i++;
			}
		}
		
		// move items read more than three days ago to the old read items
		if (!canBeEdited()) {
			Date removeReadItemsOlderAs=new Date(nowT - 259200000L);
			for (Iterator<RSSFeedItem> it = feedItemsSortedByDate.iterator(); it.hasNext(); ) {
				RSSFeedItem item = it.next();
				// Saved items and unread items stay in the visible list.
				if (!item.itemSaved && item.dateItemWasRead != null) {
					if (item.dateItemWasRead.compareTo(removeReadItemsOlderAs) < 0) {
						oldReadItems.add(item);						
						it.remove();
					}
				}
			}
		}
		
		// drop old read items dated before the cutoff, which is never later than the oldest feed entry
		Date removeOldReadItemsOlderAs = new Date(nowT - 889032704L);
		// If the oldest dated entry in this download is earlier than nowT minus 889032704 ms, its
		// date becomes the cutoff, so archived items within the download's range remain to match
		// entries.
		if (removeOldReadItemsOlderAs.compareTo(feedOldestDate) > 0) {
			removeOldReadItemsOlderAs = feedOldestDate;
		}
		for (Iterator<RSSFeedItem> it = oldReadItems.iterator(); it.hasNext(); ) {
			RSSFeedItem feedItem = it.next();
			// This compares the item's own date, not the date it was read.
			if (feedItem.date.compareTo(removeOldReadItemsOlderAs) < 0) {
				it.remove();
			}
		}
		
		// The lists changed above without touching feedItemsByIdentifiers, so the map is rebuilt
		// last to match them.
		updateFeedItemIdentifiers();
		
		// Null tells doInBackground the merge finished.
		return null;
	}

	private static final int serialVersion_VersionNumber = 1;
	/**
	 * The write order must match readObject exactly. The delegates, syndFeed, isLoading,
	 * imageResourceID and the identifier map are not written. Entries of the older-removals map
	 * dated more than 22896000 ms before now are deleted from the live map, not only left out of
	 * the stream.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeInt(serialVersion_VersionNumber);
		out.writeUnshared(url);
		out.writeUnshared(title);
		out.writeUnshared(imageResourceName);
		out.writeUnshared(imageURLFromFeed);
		out.writeObject(feedItemsSortedByDate);
		out.writeObject(oldReadItems);
		out.writeUnshared(shortTitle);	
		out.writeUnshared(recommendationMailAddress);
		out.writeObject(itemIDsWithChangedComments);
		out.writeObject(itemIDsRemovedFromFeedByUserSinceLastPublish);
		Iterator<String> it = itemIDsRemovedFromFeedByUserBeforeLastPublish.keySet().iterator();
		long nowT = new Date().getTime();
		while (it.hasNext()) {
			String feedItemID = it.next();
			Date d = itemIDsRemovedFromFeedByUserBeforeLastPublish.get(feedItemID);
			if (d.getTime() - nowT < -22896000L) {			
				it.remove();
			}
		}
		out.writeObject(itemIDsRemovedFromFeedByUserBeforeLastPublish);		
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		int storedVersion = in.readInt();
		// Higher versions are rejected; versions up to the current one are read with the current
		// layout.
		if (storedVersion > serialVersion_VersionNumber) {
			throw new IOException(String.format("Invalid version number for feed: %d", storedVersion));
		}					
		url = (URL)in.readUnshared();
		title = (String)in.readUnshared();
		imageResourceName = (String)in.readUnshared();
		imageURLFromFeed = (String)in.readUnshared();
		feedItemsSortedByDate = (ArrayList<RSSFeedItem>)in.readObject();
		oldReadItems = (ArrayList<RSSFeedItem>)in.readObject();
		
		shortTitle = (String)in.readUnshared();
		recommendationMailAddress = (String)in.readUnshared();
		itemIDsWithChangedComments = (HashSet<String>)in.readObject();
		itemIDsRemovedFromFeedByUserSinceLastPublish = (HashSet<String>) in.readObject();
		itemIDsRemovedFromFeedByUserBeforeLastPublish = (HashMap<String, Date>) in.readObject();
		
		// Each item's feed link is pointed at this object after reading, in both lists.
		for (RSSFeedItem item : feedItemsSortedByDate) {
			item.feed = this;
		}
		for (RSSFeedItem item : oldReadItems) {
			item.feed = this;
		}
		// The map is not in the stream, so it is filled again from the visible list; isLoading and
		// the delegates keep their defaults, false and null, until set.
		feedItemsByIdentifiers = new HashMap<String, RSSFeedItem>(256);
		updateFeedItemIdentifiers();
	}
}
