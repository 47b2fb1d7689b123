package wan.util.barmemo;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class BarMemoApplication extends Application {

	/**
	 * The channel of every memo notification (API 26 and up).
	 */
	static final String channelId = "barmemo_memos";

	@Override
	public void onCreate() {
		super.onCreate();

		if (Build.VERSION.SDK_INT >= 26) {
			// Low importance: memos are refreshed often and must not sound each time.
			NotificationChannel channel = new NotificationChannel(channelId,
					getString(R.string.str_app_name), NotificationManager.IMPORTANCE_LOW);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.createNotificationChannel(channel);
		}

		// BarMemoService sends this from onDestroy while memos are on: start it again.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				context.startService(new Intent(context, BarMemoService.class));
			}
		}, new IntentFilter("BarMemoRestartEvent"));
	}

	/**
	 * Applies config_language_type to the context's resources: 0 the device's own language, 1
	 * English, 2 Korean. Call it before the context inflates its views.
	 */
	@SuppressWarnings("deprecation")
	public static void setLanguage(Context context, int type) {
		Locale locale;
		if (type == 1) {
			locale = Locale.ENGLISH;
		} else if (type == 2) {
			locale = Locale.KOREAN;
		} else {
			locale = Resources.getSystem().getConfiguration().locale;
		}
		Resources resources = context.getResources();
		Configuration config = new Configuration(resources.getConfiguration());
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}
}
