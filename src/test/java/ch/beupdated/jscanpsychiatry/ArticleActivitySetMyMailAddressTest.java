/*
 * Checks the mail-address screen against the "mymailaddress" entry in the "journalscan"
 * preferences. OK stores the typed text and finishes with RESULT_OK; cancel leaves the stored
 * value alone and finishes with RESULT_CANCELED.
 */
package ch.beupdated.jscanpsychiatry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleActivitySetMyMailAddressTest {

	/**
	 * commit writes the value before the activity is set up, so the screen reads it when it is
	 * created.
	 */
	private ArticleActivitySetMyMailAddress open(String stored) {
		RuntimeEnvironment.getApplication().getSharedPreferences("journalscan", Context.MODE_PRIVATE)
			.edit().putString("mymailaddress", stored).commit();
		// setupActivity runs the activity through to resume, so the field is already filled when
		// the test reads it.
		return Robolectric.setupActivity(ArticleActivitySetMyMailAddress.class);
	}

	private String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("journalscan", Context.MODE_PRIVATE)
			.getString("mymailaddress", null);
	}

	@Test
	public void showsStoredAddressAndOkStoresTyped() {
		// The field must show the stored value, and OK must replace it with the typed one.
		ArticleActivitySetMyMailAddress a = open("old@example.org");
		EditText field = (EditText) a.findViewById(R.id.activity_setmymailaddress_textview);
		assertEquals("old@example.org", field.getText().toString());
		field.setText("me@example.org");
		a.findViewById(R.id.activity_setmymailaddress_ok).performClick();
		assertEquals("me@example.org", stored());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void cancelChangesNothing() {
		ArticleActivitySetMyMailAddress a = open("old@example.org");
		((EditText) a.findViewById(R.id.activity_setmymailaddress_textview)).setText("other@example.org");
		a.findViewById(R.id.activity_setmymailaddress_cancel).performClick();
		assertEquals("old@example.org", stored());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertEquals(true, a.isFinishing());
	}
}
