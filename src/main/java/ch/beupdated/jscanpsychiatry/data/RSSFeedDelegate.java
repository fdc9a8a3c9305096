/*
 * Callbacks that announce when a feed's items are about to change and when they have changed.
 */
package ch.beupdated.jscanpsychiatry.data;

public interface RSSFeedDelegate {
	void feedWillUpdate(RSSFeedViewerFeedDataInterface feed);
	void feedDidUpdate(RSSFeedViewerFeedDataInterface feed);
}
