/*
 * The shared face of a single feed and of the favourites list, so a viewer and
 * RSSFeedCollection.getFeed treat both alike. Each has two delegate slots, one for a view and one
 * for the owning collection.
 */
package ch.beupdated.jscanpsychiatry.data;

import android.net.ConnectivityManager;

import java.util.ArrayList;

public interface RSSFeedViewerFeedDataInterface {

	public int numItemsUnread();
	public int numItemsCommented();
	public String shortTitle();
	public ArrayList<RSSFeedItem> itemsSortedByDate();
	public void feedItemsChanged();
	public boolean isLoading();
    public void loadFeed(ConnectivityManager connMgr);

	public void setDelegateForView(RSSFeedDelegate d);
	public RSSFeedDelegate delegateForView();
	
	/**
	 * RSSFeedCollection puts itself in this slot for every feed and for the favourites after
	 * loading from file.
	 */
	public void setDelegateForFeedCollection(RSSFeedDelegate d);
	public RSSFeedDelegate delegateForFeedCollection();

	public boolean canBeCommented();
	public boolean canBeEdited();
	
}
