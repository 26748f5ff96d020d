/*
 * Shows a full-screen background sized to 640 by 960, after setting the shared Util.SUPPORTSIZEX
 * and SUPPORTSIZEY to those values. A tap on the background plays the button sound and finishes.
 * The back key is swallowed, so tapping is the only way out, and onDestroy detaches the background
 * bitmap.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class EndingActivity extends Activity {

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ending);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // supportsizeを戻す（このアクティのみ960）
        Util.SUPPORTSIZEX = 640;
        Util.SUPPORTSIZEY = 960;
        Util.setImageSize(this, R.id.container, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
        
        // 背景
		ImageView back = (ImageView) findViewById(R.id.back);
		Util.setImageSize(this, back, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
        
    	back.setOnClickListener(endListener);
    }
    
    public void onStart() {
    	super.onStart();
    }
    
    public void onPause() {
    	super.onPause();
    }
    
    public void onDestroy() {
    	super.onDestroy();
		
		// 大量画像メモリ開放
    	ImageView back = (ImageView) findViewById(R.id.back);
    	back.setImageBitmap(null);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the back key so only the tap listener can close the screen.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) return true; // リターン
		return super.dispatchKeyEvent(event);
    }
    
    private View.OnClickListener endListener = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
			Sound.button.play();
			finish();
		}
    };
}
