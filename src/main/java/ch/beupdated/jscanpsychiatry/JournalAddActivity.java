/*
 * Lists the ways to add a feed, with one row per option supplied by JournalAddAdapter. The result
 * is preset to RESULT_CANCELED so that leaving without adding reports nothing; the adapter's add
 * buttons set RESULT_OK and finish.
 */
package ch.beupdated.jscanpsychiatry;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

public class JournalAddActivity extends ListActivity {
	private JournalAddAdapter adapter;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayShowHomeEnabled(true);
		setResult(RESULT_CANCELED);			// nothing added yet
	
		list = getListView();
		list.setVerticalFadingEdgeEnabled(true);
		list.setItemsCanFocus(true);
		list.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	
		adapter = new JournalAddAdapter(this);
		list.setAdapter(adapter);
	}
}
