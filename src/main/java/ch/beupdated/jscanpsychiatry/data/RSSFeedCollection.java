/*
 * Keeps one lazily created collection of journal feeds, a favourites list and a queue of read
 * articles, and stores all three in one file in app-private storage. On creation it restores that
 * file; if there is no usable file, it builds seven built-in journal feeds and two PubMed search
 * feeds instead. The feeds report the start and end of each update back to it as their delegate.
 * It passes these reports on to its own delegate and, once no feed is loading, saves the state on
 * a background task. Loading and saving read and write the same three objects in the same order.
 */
package ch.beupdated.jscanpsychiatry.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.util.AtomicFile;

import ch.beupdated.jscanpsychiatry.R;

import com.sun.syndication.io.XmlReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/*
 * A struct-like class containing all the data saved to disk by the app, and
 * functions to work with it.
 * 
 */

public class RSSFeedCollection implements RSSFeedDelegate {

	/**
	 * Name of the file in the app's internal storage; loading, deleting and the atomic save all
	 * use it.
	 */
	private static final String filename = "feeddata.bin";

	/**
	 * Gets feedWillUpdate and feedDidUpdate forwarded from every feed; it may be null, and then
	 * nothing is forwarded.
	 */
	private RSSFeedCollectionDelegate delegate;

	private Date					lastRefresh					= null;
	/**
	 * Created with this collection as its owner, and replaced wholesale when a saved file is
	 * loaded.
	 */
	private RSSFavouriteItems		favouriteItems				= new RSSFavouriteItems(this);
	private ArrayList<RSSFeed>		rssFeeds					= new ArrayList<RSSFeed>();
	/**
	 * Maps an article URL to a two-element list holding the article title, then the feed title; it
	 * is saved and restored together with the feeds.
	 */
	private HashMap<String, ArrayList<String>>	readArticleQueue			= new HashMap<String, ArrayList<String>>(16);
	public final String	sPubMedPrefix						= "Pubmed: ";

	public final String	sFeedDefaultPubMedSearchTerm1		= "Depression";
	public final String	sFeedDefaultPubMedSearchTerm2		= "Anxiety";
	/**
	 * Must not exceed the length of the five default arrays below, because the constructor indexes
	 * them from 0 up to this count minus one.
	 */
	public final int	sNumInitialFeeds					= 7;
		/**
		 * Parallel arrays: index i in the links, titles, short titles, image IDs and mail
		 * recipients together describes one built-in feed, so all five must keep the same order
		 * and length.
		 */
		public final String[]	feedDefaultLinks				    = new String[] {
    			"http://ajp.psychiatryonline.org/rss/site_4/13.xml",
    			"http://feeds.nature.com/npp/rss/current?format=xml",
    			"http://www.medworm.com/rss/medicalfeeds/source/Psychotherapy+and+Psychosomatics.xml",
    			"http://bjp.rcpsych.org/rss/current.xml",
    			"http://onlinelibrary.wiley.com/rss/journal/10.1002/%28ISSN%291520-6394",
    	    	"http://link.springer.com/search.rss?facet-content-type=Article&facet-journal-id=115&channel-name=Der+Nervenarzt",
    			"http://link.springer.com/search.rss?facet-content-type=Article&facet-journal-id=278&channel-name=Psychotherapeut"
    			};

	public final String[]	feedDefaultTitles				    = new String[] {
			"American Journal of Psychiatry",
			"Neuropsychopharmacology",
    		"Psychotherapy and Psychosomatics",
    		"British Journal of Psychiatry",
    		"Depression and Anxiety",
    		"Der Nervenarzt",
    		"Der Psychotherapeut"
    		};
	
	public final String[]	feedDefaultShortTitles				= new String[] {
			"Am J Psychiatry",
			"Neuropsychopharmacology",
			"Psychother Psychosom",
			"Br J Psychiatry",
			"Depress Anxiety",
			"Nervenarzt",
			"Psychotherapeut"
			};

	public final int[]      feedDefaultImageIDs 				= new int[] {
			R.drawable.ajop,
			R.drawable.npp,
			R.drawable.psyandpsy,
			R.drawable.bjp,
			R.drawable.danda,
			R.drawable.na,
			R.drawable.psythe
			};
	
	public final String[]	feedDefaultRecommendationMailRecipients				= new String[] {
			null,
			null,
			null,
			null,
			null,
			null,
			null,
			};

	private static RSSFeedCollection singleton = null;
	private Context context;
	
	/**
	 * Creates the instance on the first call only; later calls return it and ignore c.
	 */
	static public RSSFeedCollection singleton(Context c) {
		if (singleton == null) singleton = new RSSFeedCollection(c);
		return singleton;
	}

	private RSSFeedCollection(Context c) {
		// Keeps the application context rather than c, because this instance lives as long as the
		// process; it must be set before loading, which opens files and reads resources through
		// it.
		context = c.getApplicationContext();
		// Set before any feed is parsed, including the refresh that a successful file load starts.
		XmlReader.setDefaultEncoding("UTF-8");
		// A successful load also starts a network refresh; on failure the list stays empty and
		// gets the defaults, giving nine feeds in order: the seven journals, then "Pubmed:
		// Depression" and "Pubmed: Anxiety".
		if (loadFeedsFromFile()) {		
			// All right, feeds were loaded from file
		} else {
			// Add default feeds to the array.
			for (int i=0; i<sNumInitialFeeds; i++) {
				RSSFeed f = createDefaultFeed(i);
				rssFeeds.add(f);
			}
			if (sFeedDefaultPubMedSearchTerm1 != null) {
				RSSFeed f = createPubmedFeedWithSearchTerm(sFeedDefaultPubMedSearchTerm1);
				rssFeeds.add(f);
			}
			if (sFeedDefaultPubMedSearchTerm2 != null) {
				RSSFeed f = createPubmedFeedWithSearchTerm(sFeedDefaultPubMedSearchTerm2);
				rssFeeds.add(f);
			}
				
		}
	}
	
	public void setDelegate(RSSFeedCollectionDelegate d) {
		delegate = d;
	}

	
	/**
	 * Returns false and touches no feed when there is no connected active network; true only means
	 * that loadFeed was called on every feed, not that any load succeeded.
	 */
	public boolean loadFeeds() {	
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			for (RSSFeed f: rssFeeds) {
				f.loadFeed(connMgr);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true only when all three objects were read and installed; false sends the
	 * constructor to the defaults.
	 */
	public boolean loadFeedsFromFile() {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Feeds and favourites are kept only once all three objects are read, so a file that
			// fails part way leaves the defaults alone.
			ArrayList<RSSFeed> feeds = ((ArrayList<RSSFeed>)ois.readObject());
			RSSFavouriteItems favourites = ((RSSFavouriteItems)ois.readObject());
			readArticleQueue = ((HashMap<String,ArrayList<String>>)ois.readObject());
			rssFeeds = feeds;
			favouriteItems = favourites;
			// Each restored feed and the favourites get this collection set again as their
			// delegate, so that updates reach it.
			favouriteItems.setDelegateForFeedCollection(this);
			for (RSSFeed f: rssFeeds) {
				f.setDelegateForFeedCollection(this);
				// Image IDs are looked up again from each feed's stored resource name rather than
				// taken from the file; getIdentifier gives 0 for a name it cannot resolve.
				f.setImageResourceID(context, context.getResources().getIdentifier(f.imageResourceName(), null, null));
			}
			// A restored collection refreshes right away, and this does nothing when offline.
			loadFeeds();
			return true;
		} catch (FileNotFoundException e) {
			// No file yet, as on first launch, so there is nothing to delete.
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
			// An unreadable file is deleted so the next start falls back to the defaults rather
			// than failing again; the next save writes a new file.
			context.deleteFile(filename);
		} catch (IOException e) {
			e.printStackTrace();
			context.deleteFile(filename);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			context.deleteFile(filename);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;		
	}
	
	
	/**
	 * Must be called on the main thread, because AsyncTask runs onPreExecute, which does the
	 * serialization, on the thread that calls execute.
	 */
	public void saveFeedsToFile() {
		FeedSaver saveTask = new FeedSaver();
		saveTask.execute();

	}
	
	private class FeedSaver extends AsyncTask<Void, Void, String> {
		// The feeds change on the main thread, so they are serialized there; the background only
		// writes the bytes to the file.
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		@Override
		protected void onPreExecute() {
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bytes);
				// This order (feeds, favourites, read queue) must match the readObject order in
				// loadFeedsFromFile.
				oos.writeUnshared(rssFeeds);
				oos.writeUnshared(favouriteItems);
				oos.writeUnshared(readArticleQueue);
				oos.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing is written, so the previous file stays.
				cancel(false);
			}
		}
		     
	    @Override
	    protected String doInBackground(Void... objects) {
	    	String sMessage = null;
			File f = context.getFileStreamPath(filename); // Returns a File object that represents the internal storage file with the given name. 
			// AtomicFile writes to a new file and keeps a backup until finishWrite, so a crash
			// mid-write leaves the earlier contents readable.
			AtomicFile af = new AtomicFile(f);
			FileOutputStream fos = null;
			try {
				fos = af.startWrite();
				bytes.writeTo(fos);
				// Commits the new contents; failWrite in the catch blocks discards a partial write
				// and restores the previous file.
				af.finishWrite(fos);			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if (fos != null) af.failWrite(fos);
				sMessage = e.getLocalizedMessage();
			}
			 catch (IOException e) {
				e.printStackTrace();
				if (fos != null) af.failWrite(fos);
				sMessage = e.getLocalizedMessage();
			}
	    	// Null on success, otherwise the exception's message.
	    	return sMessage;
	    }
	     
	}
	
	/**
	 * Counts the feeds whose isLoading is true; feedDidUpdate saves only when this count is zero.
	 */
	public int numFeedsLoading() {
		int numFeeds = 0;
		for (RSSFeed f: rssFeeds) {
			if (f.isLoading())
				numFeeds++;
		}
		return numFeeds;
	}

	public RSSFeed createRSSFeedWithURL(String urlString) {
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed string gives null, not an exception, so callers must check for it.
			return null;
		}
		RSSFeed feed = new RSSFeed(url, this);
		// The generic RSS icon is the default; the PubMed and built-in builders override it.
		feed.setImageResourceID(context, R.drawable.rssfeed);
		return feed;
	}
	
	public RSSFeed createPubmedFeedWithSearchTerm(String searchTerm) {
		String escapedSearchTerm;
		try {
			// For example, "Panic disorder" becomes "Panic+disorder" in the query, while the title
			// below keeps the unencoded term.
			escapedSearchTerm = URLEncoder.encode(searchTerm, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Falls back to the raw term so that a feed is still built.
			escapedSearchTerm = searchTerm;
		}
		String pubmedURL = String.format(Locale.US, "http://www.ncbi.nlm.nih.gov/pubmed?term=%s&report=XML&tool=AndroidAppJournalScanPsychiatry&email=info@journals.example&dispmax=50", escapedSearchTerm);
		RSSFeed f = createRSSFeedWithURL(pubmedURL);
        // The title becomes the prefix plus the raw term, for example "Pubmed: Anxiety".
        f.setTitle(sPubMedPrefix + searchTerm);
		f.setImageResourceID(context, R.drawable.pubmed);
		return f;
	}

	public RSSFeed createDefaultFeed(int feedIndex) {
		// feedIndex must lie in 0..6; for example, 3 gives the British Journal of Psychiatry link,
		// with short title "Br J Psychiatry".
		RSSFeed f = createRSSFeedWithURL(feedDefaultLinks[feedIndex]);
		f.setTitle(feedDefaultTitles[feedIndex]);
		int imageID = feedDefaultImageIDs[feedIndex];
		// An ID of 0 keeps the generic RSS icon set by createRSSFeedWithURL.
		if (imageID != 0) f.setImageResourceID(context, imageID);

		f.setShortTitle(feedDefaultShortTitles[feedIndex]);
		f.setRecommendationMailAddress(feedDefaultRecommendationMailRecipients[feedIndex]);
		return f;
	}
	
	
	public void addToReadQueue(String articleURL, String articleTitle, String feedTitle) {
		// Keyed by the article's URL: its title, then its feed's title.
		ArrayList<String> article = new ArrayList<String>(2);
		article.add(articleTitle);
		article.add(feedTitle);
		// A second call with the same URL replaces the earlier entry rather than adding another.
		readArticleQueue.put(articleURL, article);
	}
	

	public void runReadArticleQueue() {
	}
	
	public void getNumTimesReadForFeed(RSSFeed feed) {
		
	}
	
	// A negative index selects the favourite items, otherwise the feed at that index.
	public RSSFeedViewerFeedDataInterface getFeed(int feedIndex) {
		// A non-negative index beyond the last feed throws IndexOutOfBoundsException from
		// ArrayList.get.
		if (feedIndex<0)
			return favouriteItems;
		else
			return rssFeeds.get(feedIndex);				
	}

	/**
	 * Returns the live list, so changes made by callers change what is saved and refreshed.
	 */
	public ArrayList<RSSFeed> rssFeeds() {
		return rssFeeds;
	}
	
	public RSSFavouriteItems favouriteItems() {
		return favouriteItems;
	}
	
	// RSSFeedDelegate protocol
	public void feedWillUpdate(RSSFeedViewerFeedDataInterface feed) {
		if (delegate != null) delegate.feedWillUpdate(feed);	
	}

	/**
	 * The view's delegate hears of the update before the save check runs.
	 */
	public void feedDidUpdate(RSSFeedViewerFeedDataInterface feed) {
		if (delegate != null) delegate.feedDidUpdate(feed);
		// While any feed still reports loading, the save is skipped, so a full refresh is not
		// written once per feed.
		if (numFeedsLoading()==0)
			saveFeedsToFile();
	}


	
}
