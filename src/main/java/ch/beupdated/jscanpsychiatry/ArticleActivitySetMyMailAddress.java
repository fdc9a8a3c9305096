/*
 * Lets the user edit the mail address stored under the key "mymailaddress" in the private
 * "journalscan" preferences. The field is prefilled with the saved value; OK writes the text back
 * and finishes with RESULT_OK, and Cancel finishes with RESULT_CANCELED without writing anything.
 */
package ch.beupdated.jscanpsychiatry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

public class ArticleActivitySetMyMailAddress extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setmymailaddress);

		Button okButton = (Button)findViewById(R.id.activity_setmymailaddress_ok);
		Button cancelButton = (Button)findViewById(R.id.activity_setmymailaddress_cancel);
		final EditText addressView = (EditText)findViewById(R.id.activity_setmymailaddress_textview);
		
		final SharedPreferences prefs = 
				getSharedPreferences("journalscan", Context.MODE_PRIVATE);

		// The empty default stands for "no address saved yet", the same convention
		// ArticleViewActivity checks with isEmpty().
		addressView.setText(prefs.getString("mymailaddress", ""));
		addressView.requestFocus();
		
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = prefs.edit();
				String s = addressView.getText().toString();
				// The text is stored as typed, so an empty field saves an empty string, which
				// callers treat like no address.
				edit.putString("mymailaddress", s);
				// apply() updates the in-memory preferences at once and writes to disk later, so
				// the caller reading the key right after this activity returns sees the new value.
				edit.apply();
				setResult(RESULT_OK);
				finish();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
