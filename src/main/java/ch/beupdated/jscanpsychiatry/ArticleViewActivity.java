/*
 * Shows one article in a WebView, chosen by a feed index and the article's position in that feed's
 * date-sorted item list, both passed as intent extras. Two action-bar tabs switch between an HTML
 * summary built from the item and the article's live web page. The fields rssFeed and rssFeedItem
 * are the shared state: the previous/next menu actions swap rssFeedItem, reselect the summary tab
 * to reload the view and invalidate the menu so its enabled states and share intent are rebuilt.
 * Mailing to oneself first opens ArticleActivitySetMyMailAddress when no address is stored, and
 * onActivityResult then sends the mail.
 */
package ch.beupdated.jscanpsychiatry;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;

import ch.beupdated.jscanpsychiatry.data.RSSFeedCollection;
import ch.beupdated.jscanpsychiatry.data.RSSFeedItem;
import ch.beupdated.jscanpsychiatry.data.RSSFeedViewerFeedDataInterface;

import java.text.DateFormat;
import java.util.Date;

public class ArticleViewActivity extends Activity {
	public static final String INTENT_EXTRA_FEEDINDEX = "feedIndex";
	public static final String INTENT_EXTRA_ARTICLEINDEX = "articleIndex";
	/**
	 * Request codes for startActivityForResult; only the second one makes onActivityResult send a
	 * mail once the address screen returns.
	 */
	public static final int INTENT_REQUEST_MYMAILADDRESS = 1, INTENT_REQUEST_MYMAILADDRESSANDMAIL = 2;
	private RSSFeedViewerFeedDataInterface rssFeed;
	private RSSFeedItem rssFeedItem;
	private WebView webView;
	private ProgressBar progressCircle;
	private ShareActionProvider shareActionProvider;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_articleview);

		Intent intent = getIntent();
		// The caller must supply both extras; articleIndex indexes the date-sorted list, so it has
		// to be in range or get() throws.
		int feedIndex = intent.getExtras().getInt(INTENT_EXTRA_FEEDINDEX);
		int articleIndex = intent.getExtras().getInt(INTENT_EXTRA_ARTICLEINDEX);
		rssFeed = RSSFeedCollection.singleton(this).getFeed(feedIndex);
		rssFeedItem = rssFeed.itemsSortedByDate().get(articleIndex);
				
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(rssFeed.shortTitle());

    	actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Position 0 is the summary tab, loaded from a generated string with JavaScript off; any
        // other position loads the item's link with JavaScript on. Reselecting reloads, which the
        // previous/next actions use to show the new item even when the summary tab is already
        // selected.
        TabListener tabListener = new TabListener() {

			@Override
			public void onTabUnselected(Tab tab, FragmentTransaction ft) {
			}
			
			@Override
			public void onTabSelected(Tab tab, FragmentTransaction ft) {
				if (tab.getPosition()==0) {
					webView.getSettings().setJavaScriptEnabled(false);
					webView.loadDataWithBaseURL(null, displayedHTMLString(), "text/html", "UTF-8", null);
				} else {
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl(rssFeedItem.link());
				}
			}
			
			@Override
			public void onTabReselected(Tab tab, FragmentTransaction ft) {
				onTabSelected(tab, ft);
			}
		};
		
    	
		webView = (WebView)findViewById(R.id.articleview_webview);
		progressCircle = (ProgressBar)findViewById(R.id.articleview_progresscircle);
		
		// Hidden until a page starts; the WebViewClient below shows and hides it around each load
		// and the WebChromeClient feeds it the 0 to 100 progress.
		progressCircle.setVisibility(View.GONE);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				progressCircle.setProgress(newProgress);
		    }
		});
		
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressCircle.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressCircle.setVisibility(View.GONE);
			}
		});
		
		
		
    	// Adding the first tab as selected fires onTabSelected right away, so webView must already
    	// be assigned above by this point.
    	actionBar.addTab(
        	actionBar.newTab()
        		.setText(R.string.articleview_summarytablabel)
        		.setTabListener(tabListener),
        	true);
    	actionBar.addTab(
        	actionBar.newTab()
        		.setText(R.string.articleview_webpagetablabel)
        		.setTabListener(tabListener),
        	false);

		// add article to reading queue
		if (rssFeedItem.dateItemWasRead()==null) {
			RSSFeedCollection.singleton(this).addToReadQueue(rssFeedItem.link(),rssFeedItem.title(),rssFeedItem.feed().title());
		}
		// mark article as read
		rssFeedItem.setDateItemWasRead(new Date());
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_articleview_menu, menu);

        // Locate MenuItem with ShareActionProvider  
        MenuItem item = menu.findItem(R.id.activity_articleview_menu_item_action_share);

        // Fetch and store ShareActionProvider  
        shareActionProvider = (ShareActionProvider) item.getActionProvider();
        // The share intent is built each time the menu is created; invalidateOptionsMenu after
        // previous/next rebuilds it for the new item.
        Intent shareIntent = new Intent();
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);    	
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, rssFeedItem.link());
        // EXTRA_HTML_TEXT exists only from Jelly Bean on, so older versions get the link text
        // alone.
        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
    		shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, mailMsg());
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, rssFeedItem.title());
        shareIntent.setType("text/plain");
        setShareIntent(shareIntent);
        
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.activity_articleview_menu_item_action_prev_item);
        // Previous is enabled unless the item is first; with 5 items, index 0 disables previous
        // and index 4 disables next (4 < 5-1 fails). Disabled icons are drawn at alpha 0x40
        // instead of fully opaque 0xff.
        menuItem.setEnabled(rssFeed.itemsSortedByDate().indexOf(rssFeedItem)>0);
        menuItem.getIcon().setAlpha(menuItem.isEnabled()?0xff:0x40);
        menuItem = menu.findItem(R.id.activity_articleview_menu_item_action_next_item);
        menuItem.setEnabled(rssFeed.itemsSortedByDate().indexOf(rssFeedItem)<rssFeed.itemsSortedByDate().size()-1);
        menuItem.getIcon().setAlpha(menuItem.isEnabled()?0xff:0x40);
		return true;
	}
	
	
    // Call to update the share intent  
    private void setShareIntent(Intent shareIntent) {  
        // shareActionProvider stays null until onCreateOptionsMenu assigns it, and calls before
        // that are ignored.
        if (shareActionProvider != null) {  
            shareActionProvider.setShareIntent(shareIntent);  
        }  
    }  
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean itemHandled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The parent gets the current position, which may differ from the one it sent after
			// previous/next moves.
			Intent upIntent = NavUtils.getParentActivityIntent(this);
			upIntent.putExtra(INTENT_EXTRA_ARTICLEINDEX,rssFeed.itemsSortedByDate().indexOf(rssFeedItem));
			setResult(RESULT_OK, upIntent);
			NavUtils.navigateUpTo(this, upIntent);
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_prev_item:
			{
				int ind = rssFeed.itemsSortedByDate().indexOf(rssFeedItem);
				// ind > 0 excludes both the first item and -1 when the item is not found in the
				// list.
				if (ind>0 && ind<rssFeed.itemsSortedByDate().size()) {
					rssFeedItem = rssFeed.itemsSortedByDate().get(ind-1);
					rssFeedItem.setDateItemWasRead(new Date());
					// Selecting tab 0 reloads the summary for the new item through onTabSelected
					// or onTabReselected.
					getActionBar().getTabAt(0).select();
					invalidateOptionsMenu();
				}
			}
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_next_item: 
			{
				int ind = rssFeed.itemsSortedByDate().indexOf(rssFeedItem);
				// ind >= 0 excludes -1; the upper bound keeps ind+1 inside the list.
				if (ind>=0 && ind<rssFeed.itemsSortedByDate().size()-1) {
					rssFeedItem = rssFeed.itemsSortedByDate().get(ind+1);
					rssFeedItem.setDateItemWasRead(new Date());
					getActionBar().getTabAt(0).select();
					invalidateOptionsMenu();
				}
			}
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_share:
			// Returning false lets the ShareActionProvider handle the share item itself.
			itemHandled = false;
			break;
		case R.id.activity_articleview_menu_item_action_showinbrowser: 
			{
				Uri webpage = Uri.parse(rssFeedItem.link());
				Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
				startActivity(myIntent);
				itemHandled = true;
			}
			break;
		case R.id.activity_articleview_menu_item_action_addtomyarticles: 
			RSSFeedCollection.singleton(this).favouriteItems().addItem(rssFeedItem);
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_markunread:
			// Clearing the read date also makes the next opening add the article to the reading
			// queue again.
			rssFeedItem.setDateItemWasRead(null);
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_mailmyself:
			{
				String mailAddress = getMyMailAddress();
				// An empty stored address sends the user to the address screen, and mailing
				// continues in onActivityResult.
				if (mailAddress.isEmpty()) {
					promptForMyMailAddress(INTENT_REQUEST_MYMAILADDRESSANDMAIL);
				} else {
					mailMyself();
				}
			}
			itemHandled = true;
			break;
		case R.id.activity_articleview_menu_item_action_setmailmyself:
			promptForMyMailAddress(INTENT_REQUEST_MYMAILADDRESS);
			itemHandled = true;
			break;
		default:
			itemHandled = super.onOptionsItemSelected(item);
			break;
		}
		return itemHandled;
	}
	
	/**
	 * Replaces every occurrence of str in buf in place. The next search starts after the inserted
	 * replacement, so text inside repl is never matched again: "<st>a<st>" with "<b>" gives
	 * "<b>a<st>", and the search resumes at index 3 and finds the second tag at 4. str must be
	 * non-empty.
	 */
	private static void replaceAll(StringBuilder buf, String str, String repl) {
		int i = buf.indexOf(str);
		while (i!=-1) {
			buf.replace(i, i+str.length(), repl);
			i = buf.indexOf(str,i+repl.length());
		}
	}
	
	/**
	 * Builds the summary page: an optional source and date line, the title unless the summary
	 * already contains it, the summary with its <sec> tags removed and <st> turned into bold, then
	 * a hint to switch to the web page. The "<!-- user comment -->" marker is a placeholder that
	 * mailMsg replaces.
	 */
	private String displayedHTMLString() {
		
		StringBuilder htmlString = new StringBuilder(1024*16);
		htmlString.append("<html><body style='font-family:Helvetica;'>" +
				"<!-- user comment -->");
		if (!rssFeedItem.sourceTitle().isEmpty()) {
			String dateStr = DateFormat.getDateInstance(DateFormat.MEDIUM).format(rssFeedItem.date());
			// %% in the format string produces a literal percent sign.
			htmlString.append(String.format("<div style='margin:0px auto;text-align:right;font-style:italic;color:gray;font-size:75%%'>%s %s</br></div>",rssFeedItem.sourceTitle(),dateStr));
		}
		
		if (rssFeedItem.summary().isEmpty() || rssFeedItem.summary().indexOf(rssFeedItem.title())==-1) {
			htmlString.append(String.format("<div style='margin:0px auto;text-align:center;font-weight:bold'>%s</div>",rssFeedItem.title()));
		}

		htmlString.append("<p>");
		if (!rssFeedItem.summary().isEmpty()) {
			htmlString.append(rssFeedItem.summary());
			
			// The tag rewriting runs over the whole buffer, but the parts appended before the
			// summary contain none of these tags.
			replaceAll(htmlString, "<sec>", "");
			replaceAll(htmlString, "</sec>", "");
			replaceAll(htmlString, "<st>", "<b>");
			replaceAll(htmlString, "</st>", "</b>");
			
		}

		htmlString.append("<p style='text-align:center;margin:20px auto;font-style:italic;'>Please switch to the webpage view for more detail.</p>");

		htmlString.append("</p></body></html>");
		
		return htmlString.toString();
	}
	
	/**
	 * Turns the summary page into a mail body: the last "</body></html>" becomes a link paragraph
	 * followed by the closing tags, and the comment marker becomes blank lines above the content.
	 * When a search string is missing, that step is skipped.
	 */
	private String mailMsg() {
		StringBuilder msg = new StringBuilder(displayedHTMLString());
		final String htmlEnd = "</body></html>", htmlStart = "<!-- user comment -->";
		int pos = msg.lastIndexOf(htmlEnd);
		if (pos>=0) {
			msg.replace(pos, pos+htmlEnd.length(), String.format("<p><a href=\"%s\">Link to full article</a></p></body></html>", rssFeedItem.link()));
		}
		pos = msg.indexOf(htmlStart);
		if (pos>=0) {
			msg.replace(pos, pos+htmlStart.length(), "<div></br></br></div>");
		}
		return msg.toString();
	}
	
	/**
	 * Reads the same preferences file and key that ArticleActivitySetMyMailAddress writes.
	 */
	private String getMyMailAddress() {
		final SharedPreferences prefs = 
				getSharedPreferences("journalscan", Context.MODE_PRIVATE);		
		return prefs.getString("mymailaddress", "");
	}
	
	private void promptForMyMailAddress(int forActionType) {
		Intent mySetMyMailAddressIntent = new Intent(getBaseContext(), ArticleActivitySetMyMailAddress.class);
		// forActionType comes back as requestCode in onActivityResult, where it decides whether a
		// mail follows.
		startActivityForResult(mySetMyMailAddressIntent, forActionType);
	}
	
	@SuppressLint("InlinedApi")
	private void mailMyself() {
		Intent shareIntent = new Intent();
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);    	
		shareIntent.setAction(Intent.ACTION_SEND);
		// The plain-text body is the summary with its HTML markup removed, followed by the article
		// link.
		shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailMsg()) + "\n\n" + rssFeedItem.link());
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN) {
			shareIntent.putExtra(Intent.EXTRA_HTML_TEXT, mailMsg());
		}
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, rssFeedItem.title());
		// EXTRA_EMAIL takes an array of recipient addresses.
		shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getMyMailAddress()});
		// The message/rfc822 type asks for apps that handle mail messages.
		shareIntent.setType("message/rfc822");
		startActivity(shareIntent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case INTENT_REQUEST_MYMAILADDRESSANDMAIL:
			if (resultCode==RESULT_OK) {
				// The address is checked again because the user may have saved an empty field.
				if (!getMyMailAddress().isEmpty()) {
					mailMyself();
				}
			}
			break;
		}
	}

}
