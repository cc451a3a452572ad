/*
 * Base activity for the app's screens. It reloads stored data when needed before creation, records
 * the foreground activity in a static field, and on each resume checks for an achievements popup
 * and wires the shared menu. The menu key toggles the drawer.
 */
package com.zenradex.phototrial.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zenradex.phototrial.AppManager;
import com.zenradex.phototrial.utils.PopupAchievementsUtils;

public class ZenraDexActivity extends Activity {

	private static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so subclass setup that follows sees the loaded data.
		if (!AppManager.fromMain && AppManager.getInstance().getCourse()==null){
			AppManager.getLocalData();
		}
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Clears the field only if it still points here, so a late pause cannot erase an activity
		// that has already resumed.
		if(currentActivity == this)
			currentActivity = null;
		
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		currentActivity = this;
		PopupAchievementsUtils.checkForAchievementsPopup(this);
		AppManager.initMenu(this);
        AppManager.setInfoBarMenuListener(this);
	}

    @Override
	public boolean onKeyDown(int keycode, KeyEvent keyEvent) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                AppManager.openCloseDrawer();
                return true;
        }

        return super.onKeyDown(keycode, keyEvent);
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}
}
