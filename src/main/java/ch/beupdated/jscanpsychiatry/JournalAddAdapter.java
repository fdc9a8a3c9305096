/*
 * Builds the rows of the add-feed list: first one row per default feed whose URL is not yet in the
 * collection, then one row for a PubMed search term, then one for a custom RSS URL and name. Each
 * row's button creates the feed through RSSFeedCollection, appends it to the collection's feed
 * list, sets RESULT_OK on the host activity and finishes it. The missing defaults are worked out
 * once in the constructor and are not refreshed while the adapter lives.
 */
package ch.beupdated.jscanpsychiatry;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import ch.beupdated.jscanpsychiatry.data.RSSFeed;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;

import java.util.ArrayList;
import java.util.HashSet;

public class JournalAddAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private Activity activity;
	private RSSFeedCollection rssFeeds;
	/**
	 * Indices into feedDefaultLinks, feedDefaultTitles and feedDefaultImageIDs in their default
	 * order; row p below this list's size shows default get(p).
	 */
	private ArrayList<Integer> defaultFeedsNotInOverview;
	
	
	public JournalAddAdapter(Activity hostActivity) {
		super();
		activity = hostActivity;
		rssFeeds = RSSFeedCollection.singleton(activity);
		layoutInflater = (LayoutInflater)(activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		// Feeds match by exact string equality between each feed's url().toString() and the
		// default link.
		HashSet<String> feedURLsInOverview = new HashSet<String>(rssFeeds.feedDefaultLinks.length);
		for (RSSFeed f:rssFeeds.rssFeeds()) {
			feedURLsInOverview.add(f.url().toString());
		}
		defaultFeedsNotInOverview = new ArrayList<Integer>(rssFeeds.feedDefaultLinks.length);
		for (int i=0; i<rssFeeds.feedDefaultLinks.length;i++) {
			String url = rssFeeds.feedDefaultLinks[i];
			if (!feedURLsInOverview.contains(url)) {
				defaultFeedsNotInOverview.add(i);
			}
		}
	}
	@Override
	public int getCount() {
		// The 2 extra rows are the PubMed row and the custom RSS row; 3 missing defaults give 5
		// rows.
		return defaultFeedsNotInOverview.size()+2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 missing defaults, rows 0 to 2 give max(0, p-2) = 0, row 3 gives 1 and row 4 gives
		// 2, matching the three layouts chosen in getView so that recycled views always have the
		// right layout.
		return Math.max(0, position-defaultFeedsNotInOverview.size()+1);
	}

	@Override
	public View getView(int position, View listItem, ViewGroup parent) {
		
		int layoutID;
		if (position<defaultFeedsNotInOverview.size()) {
			layoutID = R.layout.activity_journaladd_item;
		} else if (position==defaultFeedsNotInOverview.size()) {
			layoutID = R.layout.activity_journaladd_item_pubmed;
		} else {
			layoutID = R.layout.activity_journaladd_item_rss;
		}
		// A recycled view is reused as it is; getItemViewType makes sure it was inflated from the
		// same layout.
		if (listItem==null) {
			listItem = layoutInflater.inflate(layoutID, null);
		}
		
		if (position<defaultFeedsNotInOverview.size()) {
			final int defaultIndex = defaultFeedsNotInOverview.get(position);
			int imageID = rssFeeds.feedDefaultImageIDs[defaultIndex];
			String feedName = rssFeeds.feedDefaultTitles[defaultIndex];
			
			ImageView imageView = (ImageView)listItem.findViewById(R.id.activity_journaladd_journalimage);
			Button addButton = (Button)listItem.findViewById(R.id.activity_journaladd_addbutton);

			imageView.setImageResource(imageID);
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setVisibility(View.VISIBLE);

			String buttonLabel = activity.getString(R.string.activity_journaladd_addbutton_label,feedName);
			addButton.setText(buttonLabel);

			// The listener is replaced on every bind, so a recycled button always adds the default
			// shown in its current row.
			addButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					RSSFeed f = rssFeeds.createDefaultFeed(defaultIndex);
					rssFeeds.rssFeeds().add(f);
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
			});
		} else 
			if (position==defaultFeedsNotInOverview.size()) {
				Button addButton = (Button)listItem.findViewById(R.id.activity_journaladd_addbutton_pubmed);
				// The search term is read when the button is clicked, not when the row is bound,
				// and is passed on as typed, even if empty.
				final TextView pubmedSearchTermTextView = (TextView)listItem.findViewById(R.id.activity_journaladd_item_pubmed_searchterm);

				addButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String searchTerm = pubmedSearchTermTextView.getText().toString();
						RSSFeed f = rssFeeds.createPubmedFeedWithSearchTerm(searchTerm);
						rssFeeds.rssFeeds().add(f);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}});

			} else {
				Button addButton = (Button)listItem.findViewById(R.id.activity_journaladd_addbutton_rss);
				final TextView rssNameTextView = (TextView)listItem.findViewById(R.id.activity_journaladd_item_rss_name);
				final TextView rssURLTextView = (TextView)listItem.findViewById(R.id.activity_journaladd_item_rss_feedurl);
				
				addButton.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View v) {
						String url = rssURLTextView.getText().toString();
						String name = rssNameTextView.getText().toString();
						RSSFeed f = rssFeeds.createRSSFeedWithURL(url);
						// Not a URL: nothing is added, and the screen stays for another try.
						if (f == null) return;
						// The typed name replaces whatever title the new feed was created with.
						f.setTitle(name);
						rssFeeds.rssFeeds().add(f);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				});
			}
		return listItem;
	}

}
