/*
 * Builds the icon license dialog. It has the str_icon_license_title title, the app icon, an OK
 * button with no listener (it only dismisses) and a body inflated from barmemo_license.
 */
package wan.util.barmemo;

import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.widget.TextView;

public class LicenseDialog {

	public LicenseDialog() {
		
	}

	/**
	 * ライセンスダイアログを生成して返します。
	 * @param context
	 * @return ライセンスダイアログ
	 */
	public static AlertDialog createLicenseDialog(Context context) {
		TextView view = new TextView(context);
		SpannableString message = new SpannableString(context.getText(R.string.str_icon_license_message));
		Linkify.addLinks(message, Linkify.WEB_URLS);
		view.setText(message);
		view.setMovementMethod(LinkMovementMethod.getInstance());
		// create() only builds the dialog, so the caller must call show() on it.
		return new AlertDialog.Builder(context)
				.setTitle(R.string.str_icon_license_title)
				.setIcon(R.drawable.icon)
				.setPositiveButton(android.R.string.ok, null)
				.setView(LayoutInflater.from(context).inflate(R.layout.barmemo_license, null))
				.create();
	}
}
