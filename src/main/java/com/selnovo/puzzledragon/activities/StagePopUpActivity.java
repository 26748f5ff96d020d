/*
 * Shows the confirm popup for the stage in Util.STAGE_NO, with its monster image plus the
 * "stage_name" and "serif" text from Util.mEnemyInfo. The start image stops the playing sounds,
 * clears StageActivity.mPop, opens BattleActivity and returns RESULT_OK so the stage screen
 * finishes. The close image just finishes, leaving the stage screen in place. The back key is
 * swallowed, and release() drops the bitmaps on destroy.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class StagePopUpActivity extends Activity implements OnTouchListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stage_popup);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Resources res = getResources();
        
    	// These are shared static values, so this screen sets its own rather than relying on the
    	// previous one.
    	Util.SUPPORTSIZEX = 640;
    	Util.SUPPORTSIZEY = 960;
        
    	/******************** 1枚目の背景 ********************/
    	Util.setImageSize(this, R.id.main, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);

    	/******************** バックグラウンド ********************/
		ImageView bg = (ImageView)findViewById(R.id.bg);
		Util.setImageSize(this, bg, 640, 735);
		Util.setPosition(this, bg, 0, 80);
		
    	/******************** バックグラウンド ********************/
		LinearLayout t_nebari = (LinearLayout)findViewById(R.id.t_nebari);
		Util.setPosition(this, t_nebari, 0, 714);
		
		// Util.STAGE_NO is zero-based, as set from the slot tag in StageActivity, so index 0 loads
		// "monster01".
		int rid = res.getIdentifier("monster"+String.format("%1$02d", Util.STAGE_NO+1), "drawable", getPackageName());
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
        // No sample size is set, so the image decodes at full resolution, only at 2 bytes per
        // pixel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(res, rid, opt);
		
		ImageView image = (ImageView)findViewById(R.id.stage_monster);
		image.setImageBitmap(bitmap);
		Util.setImageSize(this, image, 290, 290);
		Util.setPosition(this, image, 0, 192);
		
		/******************** ボタン1 ********************/
		ImageView start = (ImageView)findViewById(R.id.start);
		start.setOnTouchListener(this);
		start.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// Each call has its own try block, so a NullPointerException from one sound does
				// not skip the remaining stops.
				try {
					Sound.home_stage.stop();
				} catch(NullPointerException e){}
				
				try {
					Sound.win.releaseListener();
				} catch(NullPointerException e){}
				
				try {
					Sound.lose.releaseListener();
				} catch(NullPointerException e){}

				try {
					Sound.win.stop();
				} catch(NullPointerException e){}
				
				try {
					Sound.lose.stop();
				} catch(NullPointerException e){}

				try {
					Sound.aflter.stop();
				} catch(NullPointerException e){}

				Sound.button.play();
				// Clears the flag that StageActivity set when it opened this popup.
				StageActivity.mPop = 0;
				final Intent intent = new Intent(StagePopUpActivity.this, BattleActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(intent);
				// StageActivity.onActivityResult finishes the stage screen on RESULT_OK for
				// request code 0.
				setResult(RESULT_OK);			
				finish();
			} 
    	}); 
		
		Util.setImageSize(this, start, 216, 84);
		
		/******************** ボタン2 ********************/
		ImageView close = (ImageView)findViewById(R.id.close);
		close.setOnTouchListener(this);
		close.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				Sound.button.play();
				StageActivity.mPop = 0;
				// No result is set, so the caller gets RESULT_CANCELED and the stage screen stays
				// open.
				finish();
			} 
		});

		Util.setImageSize(this, close, 216, 84);
		
    	/******************** e_name ********************/
		TextView e_name = (TextView)findViewById(R.id.e_name);
		Util.setImageSize(this, e_name, 340, 80);
		Util.setPosition(this, e_name, 0, 100);
		// Uses the same zero-based index as the image above to look up the stage name.
		e_name.setText((String) Util.mEnemyInfo.get(Util.STAGE_NO).get("stage_name"));

		TextView serif = (TextView)findViewById(R.id.serif);
		Util.setImageSize(this, serif, 484, 228);
		Util.setPosition(this, serif, 0, 488);
		serif.setText((String) Util.mEnemyInfo.get(Util.STAGE_NO).get("serif"));
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	}

	
	
    @Override
    public void onDestroy() {
    	super.onDestroy();
        release();
    }
    
    /* (non-Javadoc)
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	switch (event.getKeyCode()) {
        	case KeyEvent.KEYCODE_BACK:
        	    // Consuming the back key leaves the two buttons as the only ways out.
        	    return true;
    	}
		return super.dispatchKeyEvent(event);
	}	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 押された時
				((ImageView)v).setColorFilter(0x77000000);
				break;
		
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// 離された時
				((ImageView)v).setColorFilter(null);
				break;
		
			default:
			  break;
		}
		return false;
	}

	
	/**************************************************************************
	 * 解放
	 **************************************************************************/
	private void release() {		

		ImageView bg = (ImageView)findViewById(R.id.bg);
		bg.setImageBitmap(null);
		
		ImageView monster = (ImageView)findViewById(R.id.stage_monster);
		monster.setImageBitmap(null);
		
		// Runs after both image references are cleared, so their bitmaps can be collected.
		System.gc();
	}
}
