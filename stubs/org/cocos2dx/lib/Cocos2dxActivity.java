/*
 * Stand-in for the Cocos2d-x engine's Java base activity, which is not in this project. It holds only the
 * members QuaraDor uses; no engine behaviour is rebuilt.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

	public void delayedInit(boolean useExpansionFiles) {
		Log.d("Cocos2dxActivity", "delayedInit(" + useExpansionFiles + ")");
	}

	public void extraLog(String paramString) {
	}
}
