/*
 * A small screen that shows a label and a text box filled from the starting intent, and hands the
 * edited text back through setResult when OK is pressed.
 */
package wan.util.barmemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Edits a memo's title or content over several lines. MEMO_TEXT brings the label and returns the
 * text; MEMO_EDIT brings the current text.
 */
public class BarMemoNewTextActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barmemo_new_text);

		((TextView) findViewById(R.id.textLabel)).setText(getIntent().getStringExtra("MEMO_TEXT"));
		final EditText editText = (EditText) findViewById(R.id.editText);
		editText.setText(getIntent().getStringExtra("MEMO_EDIT"));

		findViewById(R.id.buttonOK).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				// The result reuses the MEMO_TEXT key that carried the label in, so the caller
				// reads the new text under that key; line breaks typed in the box are kept.
				data.putExtra("MEMO_TEXT", editText.getText().toString());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
}
