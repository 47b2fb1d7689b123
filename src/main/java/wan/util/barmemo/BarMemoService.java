/*
 * Runs as a started background service that keeps memo notifications in line with the
 * "key_barmemo_on" preference, and it can flip that preference when the device is shaken. onCreate
 * publishes the instance through serviceContext, registers for preference changes and reads the
 * three settings. Each later change of the on/off key reloads the state, redraws the widget icon
 * and rebuilds or cancels notifications through BarMemoListActivity's static methods. A qualifying
 * shake only writes the opposite state, so the toggle reaches the rest of the code through that
 * same preference callback.
 */
package wan.util.barmemo;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.List;

public class BarMemoService extends Service implements
		SharedPreferences.OnSharedPreferenceChangeListener, SensorEventListener {
	
	// 일시 저장 값.
	static Context serviceContext = null;
	
	// 환경설정 객체.
	SharedPreferences prefs = null;
	
	// 환경값들.
	boolean enabled = true;
	boolean shakeEnabled = false;
	/**
	 * Index into shakeThresholds, parsed from a string preference; the default 2 selects 1000.
	 */
	int shakeLevel = 2;
	
	// 센서 변수.
	SensorManager sensorManager = null;
	private float accelX;
	private float accelY;
	private float accelZ;
	private float prevX;
	private float prevY;
	private float prevZ;
	private float shakeIntensity;
	/**
	 * Minimum shake intensity per level, so higher levels need a harder shake: level 0 needs more
	 * than 500, level 4 more than 2500.
	 */
	private static final int[] shakeThresholds = { 500, 700, 1000, 1500, 2500 };
	/**
	 * Time of the last accepted shake; events within 700 ms after it are ignored, so one shake
	 * toggles only once.
	 */
	private long lastShakeTime;
	
	
	@Override
	public IBinder onBind(final Intent intent) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}

	/**
	 * Redraws every instance of the 1x1 widget; forceOn shows the on icon whatever the stored
	 * preference says. Request code 0 with FLAG_UPDATE_CURRENT matches the click PendingIntent
	 * built in BarMemoWidget1x1.onUpdate.
	 */
	public static void updateWidgetIcon(final Context context, 
										final boolean forceOn) {
		
		Intent i = new Intent(context, BarMemoWidget1x1.class);
		i.setAction("wan.util.barmemo.ACTION_CLICK");
		PendingIntent clickIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		final AppWidgetManager manager = AppWidgetManager.getInstance(context);
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.barmemo_widget1x1);
        views.setOnClickPendingIntent(R.id.icon, clickIntent);
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        boolean enable = prefs.getBoolean("key_barmemo_on", true);
        
        if (enable == true || forceOn == true) {
        	views.setImageViewResource(R.id.icon, 
									   R.drawable.icon_on);
        } else {
        	views.setImageViewResource(
					R.id.icon, 
					R.drawable.icon_off);
		}
        
        manager.updateAppWidget(new ComponentName(context, BarMemoWidget1x1.class), views);
		
	}
	
	public void refreshMemos() {
		
		// Both branches reload the memo lists from storage first and differ only in counting
		// enabled memos versus cancelling every notification; any exception is swallowed, leaving
		// notifications as they were.
		try {
			if (enabled == true) {
				BarMemoListActivity.appContext = serviceContext;
				BarMemoListActivity.createLists();
				BarMemoListActivity.loadSavedMemos();
				BarMemoListActivity.countEnabledMemos();
			} else {
				BarMemoListActivity.appContext = serviceContext;
				BarMemoListActivity.createLists();
				BarMemoListActivity.loadSavedMemos();
				BarMemoListActivity.cancelAllNotifications();
			}
		} catch (Exception e) {
			
		}
		
	}
	
	public void loadSettings() {
		// Each step reads prefs, so onCreate must assign it before this runs.
		loadEnabledState();
		loadShakeState();
		loadShakeLevel();
	}
	
	public void loadEnabledState() {
		
        enabled = prefs.getBoolean("key_barmemo_on", true);
        
        // Turning off drops foreground status and removes its notification; turning on reloads the
        // memos and counts the enabled ones.
        if (enabled == false) {
    		this.stopForeground(true);
        } else {
			BarMemoListActivity.appContext = serviceContext;
			BarMemoListActivity.createLists();
			BarMemoListActivity.loadSavedMemos();
			BarMemoListActivity.countEnabledMemos();
        }
        
	}
	
	public void loadShakeLevel() {
		
		String shakeLevelValue = prefs.getString("key_barmemo_shake_level", "2");
		// A stored value that is not a number throws NumberFormatException here.
		shakeLevel = Integer.parseInt(shakeLevelValue);
		
	}

	public void loadShakeState() {
		
        shakeEnabled = prefs.getBoolean("key_barmemo_shake_on", false);
        
        if (shakeEnabled == true) {
        	registerSensorListener();
        } else {
        	unregisterSensorListener();
        }
        
	}
	
	/**
	 * Uses the first accelerometer found; with none, nothing is registered and shakes are never
	 * seen. The manager is kept so unregisterSensorListener can find it.
	 */
	void registerSensorListener() {
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (sensorManager != null) {
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			
			if (sensors.isEmpty() == false) {
				sensorManager.registerListener(this, sensors.get(0),
						SensorManager.SENSOR_DELAY_NORMAL);
				sensorManager.registerListener(this, sensors.get(0),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
			
		}
	}

	void unregisterSensorListener() {
		if (sensorManager != null) {
			// Removes this listener from every sensor and clears the manager, so a second call
			// does nothing.
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Published before loadSettings, since loadEnabledState passes it to BarMemoListActivity.
		serviceContext = this;
		
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // From here on, every write to these preferences, the shake toggle included, reaches
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        
        loadSettings();
        
        registerSensorListener();
        
        if (enabled == true) {
		    refreshMemos();
        }
        
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		
		if (enabled == true) {
			BarMemoListActivity.appContext = serviceContext;
			BarMemoListActivity.createLists();
			BarMemoListActivity.loadSavedMemos();
			BarMemoListActivity.countEnabledMemos();
		}
		
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // reads enabled again from prefs.
        return Service.START_STICKY;
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		
        if (enabled == true) {
        	Intent restartIntent = new Intent("BarMemoRestartEvent");
        	sendBroadcast(restartIntent);
        }
        
		super.onDestroy();
		
		try {
			// 리스너 해제.
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			// 센서 해제.
			unregisterSensorListener();
		} catch (Exception e) { }
		
		// 서비스 컨텍스트 초기화.
		serviceContext = null;
		
		this.stopForeground(true);
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			synchronized (this) {
				long currentTime = System.currentTimeMillis();
				long timeSinceShake = currentTime - lastShakeTime;
				accelX = event.values[0];
				accelY = event.values[1];
				accelZ = event.values[2];
				// Intensity is the change in the sum of the three axes since the previous event,
				// times 50. The previous values start at 0, so a first reading at rest (sum about
				// 9.8) gives about 490, below the lowest threshold of 500. A later jump of the sum
				// from 9.8 to 29.8 gives 1000, which passes level 1 (700) but not the default
				// level 2 (1000).
				shakeIntensity = Math.abs(accelX + accelY + accelZ - prevX
						- prevY - prevZ) * 50;
				if (shakeIntensity > shakeThresholds[shakeLevel]
						&& timeSinceShake > 700) {
					lastShakeTime = currentTime;
					if (shakeEnabled == true) {
						
						// Only the stored preference is written; onSharedPreferenceChanged then
						// reloads enabled, so the next shake sees the new state.
						SharedPreferences.Editor editor = PreferenceManager
								.getDefaultSharedPreferences(this).edit();
						
						if (enabled == true) {
							editor.putBoolean("key_barmemo_on", false);
						} else {
							editor.putBoolean("key_barmemo_on", true);
						}
						
						editor.commit();
					
					}
				}
				// Updated on every event, accepted or not, so each comparison is against the
				// latest reading.
				prevX = event.values[0];
				prevY = event.values[1];
				prevZ = event.values[2];
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, 
										  String key) {
		
		// Only these three keys are handled; other keys are ignored.
		if (key.equals("key_barmemo_on")) {
			
			loadEnabledState();
			// Passing false lets the icon follow the value just loaded.
			updateWidgetIcon(this, false);
			refreshMemos();
			
		} else if (key.equals("key_barmemo_shake_on")) {
		
			loadShakeState();
			
		} else if (key.equals("key_barmemo_shake_level")) {
			
			loadShakeLevel();
			
		}
		
	}
	
}
