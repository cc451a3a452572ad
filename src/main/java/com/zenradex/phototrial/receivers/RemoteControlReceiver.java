/*
 * A broadcast receiver whose framework onReceive and package-private onReceive(Intent) overload
 * both return without doing anything.
 */
package com.zenradex.phototrial.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RemoteControlReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
	void onReceive(Intent intent){};
}
