/*
 * Listener for the collection; it gets the feed update callbacks that the collection forwards.
 */
package ch.beupdated.jscanpsychiatry.data;

public interface RSSFeedCollectionDelegate extends RSSFeedDelegate {
}
