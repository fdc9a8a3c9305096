package ch.beupdated.jscanpsychiatry;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import ch.beupdated.jscanpsychiatry.data.RSSFavouriteItems;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;
import ch.beupdated.jscanpsychiatry.data.RSSFeedDelegate;
import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;
import ch.beupdated.jscanpsychiatry.data.RSSFeedViewerFeedDataInterface;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Adapter over the feed's date-sorted items. It is also the feed's delegate, so it can drive the
 * refresh spinner.
 */
public class JournalFeedAdapter extends BaseAdapter implements RSSFeedDelegate {
	
	private RSSFeedViewerFeedDataInterface rssFeed;
	private LayoutInflater layoutInflater;
	private PullToRefreshAttacher pullToRefreshAttacher;
	private Activity activity;
	
	public JournalFeedAdapter(Activity a, RSSFeedViewerFeedDataInterface rssFeed,PullToRefreshAttacher refresher) {
		activity = a;
		layoutInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rssFeed = rssFeed;
		// Registers for load callbacks. setFeed registers again on each new feed.
		this.rssFeed.setDelegateForView(this);
		pullToRefreshAttacher = refresher;
		// Matches the spinner to a load that may already be running.
		updatePullToRefresh();
	}
	
	public void setFeed(RSSFeedViewerFeedDataInterface rssFeed) {
		this.rssFeed = rssFeed;
		this.rssFeed.setDelegateForView(this);
		updatePullToRefresh();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.rssFeed.itemsSortedByDate().size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the feed item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View listItem, ViewGroup parent) {
		if(listItem == null) {
			// Recycled rows keep old text, colour and listener, so every one of them is set again
			// below.
			listItem = layoutInflater.inflate(R.layout.activity_journalfeed_item,null);
		}
		
		final RSSFeedItem fi = rssFeed.itemsSortedByDate().get(position);
		
		TextView textView = (TextView)listItem.findViewById(R.id.journalfeed_item_text);
		textView.setText(fi.title());
		if (fi.dateItemWasRead() != null) {
			// Read items are shown in blue, unread ones in black.
			textView.setTextColor(Color.rgb(51, 51, 156));
		} else {
			textView.setTextColor(Color.BLACK);
		}
		
		final ToggleButton favButton = (ToggleButton)listItem.findViewById(R.id.journalfeed_item_button);
		// The listener is replaced before setChecked. If a recycled button's state differs from
		// this item's, setChecked fires it, and it adds or removes this item to match its own
		// saved state.
		favButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					RSSFeedCollection fc = RSSFeedCollection.singleton(activity);
					if (isChecked) {
						fc.favouriteItems().addItem(fi);
					} else {
						fc.favouriteItems().removeItem(fi);
					}					
				}
			});
		favButton.setChecked(fi.itemSaved());
		return listItem;
	}

	
	@Override
	public void feedWillUpdate(RSSFeedViewerFeedDataInterface feed) {
		// A favourites view holds a copy, so any favourites object counts as this feed.
		if (feed == this.rssFeed ||
			(this.rssFeed.getClass()==RSSFavouriteItems.class && feed.getClass()==RSSFavouriteItems.class)) {
			pullToRefreshAttacher.setRefreshing(true);
		}
	}

	@Override
	public void feedDidUpdate(RSSFeedViewerFeedDataInterface feed) {
		// Sometimes the call doesn't actually originate from the feed object we're displaying
		// This can happen for instance when favorite selection changes
		// Another potential problem is if the user has switched to another page and then back to this one
		// while the loading was still in progress. The rssFeed object will be different, but the class
		// will be the same for the favorites case.
		// We must not set the refresher to complete unless we effectively have a new feed -> check if this call
		// is for us
		if (feed == this.rssFeed ||
				(this.rssFeed.getClass()==RSSFavouriteItems.class && feed.getClass()==RSSFavouriteItems.class)) {
			pullToRefreshAttacher.setRefreshComplete();
			// Redraws only for the feed shown here.
			notifyDataSetChanged();
		}
	}
	
	private void updatePullToRefresh() {
		// Update the refresher (the little rotating bar at the top)
		if (!rssFeed.isLoading()) {
			pullToRefreshAttacher.setRefreshComplete();
		} else {
			pullToRefreshAttacher.setRefreshing(true);
		}		
	}
	
}
