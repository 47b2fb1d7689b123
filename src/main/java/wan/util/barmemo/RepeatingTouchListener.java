/*
 * Turns press-and-hold into repeated clicks. A touch down fires the click listener at once, again
 * after initialDelay, then every intervalMs until the touch ends or is cancelled. The Handler
 * binds to the constructing thread's looper, normally the UI thread.
 */
package wan.util.barmemo;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public class RepeatingTouchListener implements View.OnTouchListener {
	private Handler handler = new Handler();

	private int initialDelay;
	private final int intervalMs;
	private final View.OnClickListener clickListener;

	private View pressedView;

	public RepeatingTouchListener(int initialDelay, int intervalMs, View.OnClickListener clickListener) {
		if (clickListener == null)
			throw new IllegalArgumentException("null runnable");
		if (initialDelay < 0 || intervalMs < 0)
			throw new IllegalArgumentException("negative interval");
		this.initialDelay = initialDelay;
		this.intervalMs = intervalMs;
		this.clickListener = clickListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Clears any pending repeat, so a new press never runs two chains at once.
			handler.removeCallbacks(repeatTask);
			handler.postDelayed(repeatTask, initialDelay);
			pressedView = v;
			pressedView.setPressed(true);
			// With initialDelay 400 and intervalMs 100, clicks fire at 0, 400, 500, 600 ms and so
			// on.
			clickListener.onClick(v);
			return true;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(repeatTask);
			pressedView.setPressed(false);
			pressedView = null;
			return true;

		default:
			return false;
		}

	}

	private Runnable repeatTask = new Runnable() {
		public void run() {
			// Reschedules itself first, so repeats continue until ACTION_UP or ACTION_CANCEL
			// removes the pending task.
			handler.postDelayed(this, intervalMs);
			clickListener.onClick(pressedView);
		}
	};
}
