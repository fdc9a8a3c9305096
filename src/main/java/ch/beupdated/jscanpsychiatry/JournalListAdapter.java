/*
 * Lists the feed collection as rows. Position 0 is a sponsor header, 1 is the favourites entry,
 * and feed n of the collection sits at position n+2. Each feed or favourites row shows a subtitle
 * built from unread and commented counts, and feeds being fetched also show a loading line and a
 * spinner. The adapter registers as the collection's delegate. Both update callbacks set the
 * pull-to-refresh spinner and the action bar title from the number of loading feeds, then redraw
 * the list.
 */
package ch.beupdated.jscanpsychiatry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.beupdated.jscanpsychiatry.data.RSSFavouriteItems;
import ch.beupdated.jscanpsychiatry.data.RSSFeed;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollectionDelegate;
import ch.beupdated.jscanpsychiatry.data.RSSFeedViewerFeedDataInterface;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class JournalListAdapter extends BaseAdapter implements RSSFeedCollectionDelegate {
	
	private RSSFeedCollection rssFeedCollection;
	private LayoutInflater layoutInflater;
	private PullToRefreshAttacher pullToRefreshAttacher;
	private Activity activity;
	
	public JournalListAdapter(Activity activity, RSSFeedCollection rssFeeds,PullToRefreshAttacher refresher) {
		this.activity = activity;
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rssFeedCollection = rssFeeds;
		rssFeedCollection.setDelegate(this);
		pullToRefreshAttacher = refresher;
		updatePullToRefresh();
	}

	@Override
	public int getCount() {
		// The two fixed rows come first, so an empty collection still gives 2 rows.
		return rssFeedCollection.rssFeeds().size()+2;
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
		return 3; // sponsor header, favourites entry and regular feed entries
	}

	@Override
	public int getItemViewType(int position) {
		// getView inflates only when no view is recycled. Giving each layout its own type ensures
		// a recycled view always has the layout its position needs.
		return (position>=2) ? 2 : position; // 0: sponsor header, 1: favourites entry, 2: regular items
	}
	
	@Override
	public boolean isEnabled(int position) {
		return position>0; // 0: sponsor image header is not an item
	}
	
	
	@Override
	public View getView(int position, View listItem, ViewGroup parent) {
		if(listItem == null){
			if (position==0) {
				listItem = layoutInflater.inflate(R.layout.activity_journallist_item_sponsor,null);
			} else if (position==1) {
				listItem = layoutInflater.inflate(R.layout.activity_journallist_item_myarticles,null);
			} else {
				listItem = layoutInflater.inflate(R.layout.activity_journallist_item, null);
			}
		}
		// remarkView stays null for position 0, so the sponsor header skips all subtitle steps
		// below.
		int numUnread=0; int numCommented=0; TextView remarkView=null;
		StringBuilder subtitle = new StringBuilder(256);
		if (position == 1) {
			// Favourites entry
			RSSFavouriteItems favs = rssFeedCollection.favouriteItems();
			remarkView = (TextView)listItem.findViewById(R.id.activity_journallist_favourites_journalremarks);
			numUnread = favs.numItemsUnread();
			numCommented = favs.numItemsCommented();
		} else {
			if (position >= 2) {
				// this is a regular rss feed entry
				ImageView imageView = (ImageView)listItem.findViewById(R.id.activity_journallist_journalimage);
				TextView titleView = (TextView)listItem.findViewById(R.id.activity_journallist_journaltitle);
				remarkView = (TextView)listItem.findViewById(R.id.activity_journallist_journalremarks);
				ProgressBar activityCircle=(ProgressBar)listItem.findViewById(R.id.journalActivityCircle);
				int row = position-2;
				RSSFeed f = rssFeedCollection.rssFeeds().get(row);
				
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (f.imageResourceID() > 0) {
					imageView.setImageResource(f.imageResourceID());
					imageView.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the image's space, so rows without an image
					// keep the same layout.
					imageView.setVisibility(View.INVISIBLE);
				}
				titleView.setText(f.title());
				if (f.isLoading()) {
					subtitle.append("loading...\n");
					activityCircle.setVisibility(View.VISIBLE);
				} else {
					activityCircle.setVisibility(View.GONE);
				}
				numUnread = f.numItemsUnread();
				numCommented = f.numItemsCommented();
			}
		}

		// Generate update text
		if (remarkView != null && numUnread == 0 && numCommented == 0) {
			// With no unread or commented items, feed rows say so in bold black, while the
			// favourites row hides its remark.
			if (position > 1) {
				subtitle.append("no unread articles");
				remarkView.setVisibility(View.VISIBLE);
			} else {
				remarkView.setVisibility(View.GONE);
			}
			remarkView.setTextColor(Color.BLACK);
			remarkView.setTypeface(Typeface.DEFAULT_BOLD);
		} else if (remarkView != null) {
			// Traced cases: 1 unread and 1 commented gives "1 unread commented article"; 5 and 5
			// gives "5 unread commented articles"; 5 and 2 gives "5 unread articles" plus a line
			// "2 unread commented articles". When unread is 0 but commented is not, no count text
			// is added.
			if (numUnread > 0) {
				if (numUnread == 1) {
					if (numCommented == 1) {
						subtitle.append("1 unread commented article");
					} else {
						subtitle.append("1 unread article");
					}
				} else if (numUnread == numCommented) {
					subtitle.append(String.format("%d unread commented articles",numCommented));
				} else {
					subtitle.append(String.format("%d unread articles",numUnread));
					if (numCommented > 1) {
						subtitle.append(String.format("\n%d unread commented articles",numCommented));
					} else if (numCommented == 1) {
						subtitle.append("\n1 unread commented article");				
					}
				}
			}
			remarkView.setVisibility(View.VISIBLE);
			remarkView.setTextColor(Color.RED);
			remarkView.setTypeface(Typeface.DEFAULT);
		}
		if (remarkView != null) {
			remarkView.setText(subtitle);
		}
		
		listItem.setFocusable(false);
		return listItem;
	}

	@Override
	public void feedWillUpdate(RSSFeedViewerFeedDataInterface feed) {
		// Treating the start of a load like its end updates the title, spinner and the row's
		// loading line straight away.
		feedDidUpdate(feed);
	}

	@Override
	public void feedDidUpdate(RSSFeedViewerFeedDataInterface feed) {
		// Update the title bar				
		updatePullToRefresh();
		
		// And update the feed lists
		notifyDataSetChanged();
	}

	private void updatePullToRefresh() {
		String title;
		// Update the title bar				
		if (rssFeedCollection.numFeedsLoading() == 0) {
			title=this.activity.getResources().getString(R.string.app_name);
			pullToRefreshAttacher.setRefreshComplete();
		} else {
			title=this.activity.getResources().getQuantityString(R.plurals.journallist_title_loading , rssFeedCollection.numFeedsLoading(),rssFeedCollection.numFeedsLoading());
			pullToRefreshAttacher.setRefreshing(true);
		}		
		activity.getActionBar().setTitle(title);
	}	
	
}
