/*
 * Shows the items of one feed, chosen by the feedIndex extra, in a pull-to-refresh list, and opens
 * a tapped item in ArticleViewActivity. onResume looks the feed up in the collection singleton
 * every time and builds a new adapter, giving it a copy when the feed is the favourites list.
 * Before an article opens, the list state is saved. When the article view returns,
 * onActivityResult stores the returned index in scrollPos, and the following onResume restores the
 * list state, scrolls to that index and briefly highlights its row. Pulling to refresh reloads the
 * feed when a network is connected, or re-copies the favourites.
 */
package ch.beupdated.jscanpsychiatry;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import ch.beupdated.jscanpsychiatry.data.RSSFavouriteItems;
import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;
import ch.beupdated.jscanpsychiatry.data.RSSFeedViewerFeedDataInterface;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class JournalFeedActivity extends Activity implements
	uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.OnRefreshListener {
	
	private JournalFeedAdapter adapter;
	private ListView list;
	private PullToRefreshAttacher pullToRefreshAttacher;

	/**
	 * Scroll state saved when an article opens; the next onResume restores it once and then clears
	 * it.
	 */
	private Parcelable listState;
	/**
	 * Article index returned by the article view; -1 means there is no pending scroll or
	 * highlight.
	 */
	private int scrollPos;
	
	public static final int INTENT_REQUEST_ARTICLEINDEX=1;
	public static final String INTENT_EXTRA_FEEDINDEX="feedIndex";
	
	private RSSFeedViewerFeedDataInterface rssFeed;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_journalfeed);

		list = (ListView)findViewById(R.id.activity_journalfeed);
		list.setVerticalFadingEdgeEnabled(true);
		
		// Create refresher
		pullToRefreshAttacher = uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher.get(this);
		pullToRefreshAttacher.addRefreshableView(list, this);
		// Starting at -1 keeps the first onResume from scrolling anywhere.
		scrollPos=-1;
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Find out which feed we are supposed to display
		final Intent intent = getIntent();
		final int feedIndex = intent.getExtras().getInt(INTENT_EXTRA_FEEDINDEX);
		// The feed is fetched again on each resume rather than kept from onCreate.
		rssFeed = RSSFeedCollection.singleton(this).getFeed(feedIndex);
		
		// Create the adapter
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle(rssFeed.shortTitle());
		// Identity check against the collection's favourites object. Rows then work on a copy,
		// which per the note in onRefreshStarted is only renewed on a pull.
		if (rssFeed == RSSFeedCollection.singleton(this).favouriteItems()) {
			adapter = new JournalFeedAdapter(this, RSSFavouriteItems.makeCopy(RSSFeedCollection.singleton(this).favouriteItems()),pullToRefreshAttacher);
		} else {
			adapter = new JournalFeedAdapter(this,rssFeed,pullToRefreshAttacher);
		}
		
		// Add adapter to the list and add a listener for item selection
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position,long id) {
				scrollPos=-1;
				// Clearing scrollPos and saving the position means a return without RESULT_OK
				// still restores the old scroll, with no highlight.
				listState = list.onSaveInstanceState();
				startActivityForResult( new Intent(getBaseContext(),ArticleViewActivity.class)
				.putExtra(JournalFeedActivity.INTENT_EXTRA_FEEDINDEX, feedIndex)
				.putExtra(ArticleViewActivity.INTENT_EXTRA_ARTICLEINDEX, position),
					INTENT_REQUEST_ARTICLEINDEX);
			}
		});
		
		// Restore previous list position if we have one
		if (listState != null) {
			list.onRestoreInstanceState(listState);
			listState=null;
		}
		// Android calls onActivityResult before onResume on return, so scrollPos is already set
		// here.
		if (scrollPos >= 0) {
			// Posted so it runs after the list has laid out the new adapter's rows.
			list.post(new Runnable() {
			@Override
			public void run() {
				final int pos = scrollPos;
				// Reset before scrolling so the scroll and highlight happen once per returned
				// index.
				scrollPos = -1;
				final ListView l = list;
				l.smoothScrollToPosition(pos);
				// Polls every 20 ms until the row at pos is among the visible children, then tints
				// it and fades the tint out. If pos is outside the list it stops without retrying.
				Runnable highlightRow = new Runnable() {
					private int firstPosition;
					private int wantedChild;
					private int highlightColor;
					@Override
					public void run() {
						if (pos >= 0 && pos < l.getCount()) {
							firstPosition = l.getFirstVisiblePosition()-l.getHeaderViewsCount();
							// Converts the adapter position to a child index, e.g. first visible
							// position 5 with no headers and pos 8 gives child 3.
							wantedChild = pos - firstPosition;
							View v;
							if (!(wantedChild < 0 || wantedChild >= l.getChildCount())) {
								v = l.getChildAt(wantedChild);
								if (v != null) {
									highlightColor = Color.argb(64, 128, 128, 255);
									v.setBackgroundColor(highlightColor);
									final View view=v;
									v.postDelayed(new Runnable() {
										@Override
										public void run() {
											// ArgbEvaluator fades each channel from the tint to 0,
											// which is fully transparent, over 500 ms, starting
											// 500 ms after the tint was set.
											ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), highlightColor, 0);
											anim.setDuration(500);
											anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
												@Override
												public void onAnimationUpdate(ValueAnimator animation) {
													Integer c = (Integer) animation.getAnimatedValue();
													view.setBackgroundColor(c);
												}
											});
											anim.start();
										}
									}, 500);
								} else {
									// this shouldn't happen, since we already checked for it, but something must have changed in between
									// -> try again in a few ms
									l.postDelayed(this, 20); 
								}
							} else {
								// View isn't in focus yet -> try again in a few ms
								l.postDelayed(this, 20);
							}
						}
					}
				};
				l.post(highlightRow);
			} 
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Only a RESULT_OK reply sets a scroll target. A missing extra falls back to the list's
		// current selection.
		if (requestCode == INTENT_REQUEST_ARTICLEINDEX && resultCode == RESULT_OK) {
			// The data passed from the child activity is the index which we will use to set our current selection
			scrollPos=data.getIntExtra(ArticleViewActivity.INTENT_EXTRA_ARTICLEINDEX, list.getSelectedItemPosition());
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRefreshStarted(View view) {
		// If favourites was selected, we don't actually refresh the feed but update the copy we created so that we
		// list all links that are still in the master feed.
		if (rssFeed == RSSFeedCollection.singleton(this).favouriteItems()) {
			adapter.setFeed(RSSFavouriteItems.makeCopy(RSSFeedCollection.singleton(this).favouriteItems()));
			adapter.notifyDataSetChanged();
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE );
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        // With no connection the spinner is stopped here, because no load will call back.
	        // Otherwise the adapter's feedDidUpdate ends it.
	        if(networkInfo == null || !networkInfo.isConnected()) {
	        	pullToRefreshAttacher.setRefreshComplete();
	    		Toast toast = Toast.makeText(this, R.string.refresher_nointernetconnection, Toast.LENGTH_SHORT);
	    		toast.show();
	    	} else {
	    		rssFeed.loadFeed(connectivityManager);
		    }
		}
	}
	

	
}
