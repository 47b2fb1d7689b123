package wan.util.barmemo;

import android.app.Activity;

/**
 * Stand-in for the ad module, which is not part of this build. It shows no ads and does nothing;
 * the screens only create it and hand on their pause, resume and destroy.
 */
public class WanAds {

	public WanAds(Activity activity) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
