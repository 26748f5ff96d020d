/*
 * Stand-in for the CydeNia engine's camera and image picker screen, served nowhere; the device's
 * camera and gallery are not rebuilt: it writes a blank picture to photo_path, answers the
 * callback and closes.
 */
package com.cydenia;

import android.app.Activity;
import android.os.Bundle;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.CydeNiaPlugin;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CydeNiaCallbackContext callback = (CydeNiaCallbackContext) getIntent().getSerializableExtra("callback");
		boolean success = CameraPreview.writeBlankPicture(getIntent().getStringExtra("photo_path"), 640, 480);
		callback.sendStatus(success ? CydeNiaPlugin.STATUS_OK : CydeNiaPlugin.STATUS_ERROR);
		finish();
	}
}
