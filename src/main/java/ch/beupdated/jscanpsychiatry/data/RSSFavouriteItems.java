/*
 * Keeps a date-ordered list of items flagged as saved, and the feed viewer can show it like any
 * feed. addItem and removeItem keep each item's itemSaved flag in step with whether it is in the
 * list. They wrap each change in feedWillUpdate and feedDidUpdate calls to the collection
 * delegate. Only the list is serialized, so after reading both delegates are null, and the
 * collection delegate must be set again before items are added or removed.
 */
package ch.beupdated.jscanpsychiatry.data;

import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class RSSFavouriteItems implements RSSFeedViewerFeedDataInterface, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shallow copy: the copy gets its own list but holds the same item objects and delegates, so a
	 * change to an item's fields shows through both.
	 */
	public static RSSFavouriteItems makeCopy(RSSFavouriteItems favItems) {
		RSSFavouriteItems copy = new RSSFavouriteItems(favItems.delegateForFeedCollection);
		copy.setDelegateForView(favItems.delegateForView);
		copy.itemsSortedByDate = new ArrayList<RSSFeedItem>(favItems.itemsSortedByDate);
		return copy;
	}
	
	public RSSFavouriteItems(RSSFeedDelegate delegateForFeedCollection) {
		this.delegateForFeedCollection = delegateForFeedCollection;
	}
		
	public void addItem(RSSFeedItem item) {		
		// The itemSaved flag serves as the membership check, so adding an item that is already
		// saved does nothing and sends no delegate calls.
		if (item.itemSaved()) {
			return;
		}
		delegateForFeedCollection.feedWillUpdate(this);
		item.itemSaved = true;
		int insertPos;
		// Stops at the first item whose date is not later than the new one, which keeps the list
		// newest first. With dates 10, 8, 5, a new item dated 8 goes in at index 1, ahead of the
		// existing 8, and one older than all of them goes at the end.
		for (insertPos = 0; insertPos < itemsSortedByDate.size(); ++insertPos) {
			RSSFeedItem fi = itemsSortedByDate.get(insertPos);
			if (fi.date().compareTo(item.date()) <= 0) {
				break;
			}
		}
		itemsSortedByDate.add(insertPos, item);
		delegateForFeedCollection.feedDidUpdate(this);
	}
	
	public void removeItem(RSSFeedItem item) {
		if (!item.itemSaved()) {
			return;
		}
		delegateForFeedCollection.feedWillUpdate(this);
		// ArrayList.remove(Object) finds the item by equals and takes out only the first match.
		itemsSortedByDate.remove(item);
		item.itemSaved = false;		
		delegateForFeedCollection.feedDidUpdate(this);
	}
	
	@Override
	public ArrayList<RSSFeedItem> itemsSortedByDate() {
		return itemsSortedByDate;
	}

	@Override
	public int numItemsUnread() {
		int itemsUnread = 0;
		for (RSSFeedItem r : itemsSortedByDate()) {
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
	public void feedItemsChanged() {
		delegateForFeedCollection.feedDidUpdate(this);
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
	public void setDelegateForView(RSSFeedDelegate view) {
		delegateForView = view;
	}

	@Override
	public void loadFeed(ConnectivityManager connectivityManager) {
		
	}
	
	@Override
	public boolean isLoading() {
		return false;
	}

	@Override
	public RSSFeedDelegate delegateForFeedCollection() {
		return delegateForFeedCollection;
	}
	
	@Override
	public void setDelegateForFeedCollection(RSSFeedDelegate feedCollection) {
		delegateForFeedCollection = feedCollection;
	}
	
	@Override
	public String shortTitle() {
		return "My articles";
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(itemsSortedByDate);		
	}
	
	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// A null list in the stream becomes an empty one, so later calls never see null.
		itemsSortedByDate = (ArrayList<RSSFeedItem>)in.readObject();
		if (itemsSortedByDate == null) {
			itemsSortedByDate = new ArrayList<RSSFeedItem>(64);
		}
	}
	
	private RSSFeedDelegate delegateForView;
	private RSSFeedDelegate delegateForFeedCollection;
	private ArrayList<RSSFeedItem> itemsSortedByDate = new ArrayList<RSSFeedItem>(64);
}
