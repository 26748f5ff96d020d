/*
 * Entry screen that makes sure the shared data tables are loaded, then forwards to MainActivity.
 * When the "handle" extra is 0 or absent, it preloads all sounds and starts the home music. If any
 * of the four Util info tables is null, a progress dialog shows while a background thread fills
 * them, and the handler dismisses it and only then attaches ocl to the ready image. Tapping ready
 * sets mHandle to 1 so onDestroy leaves the home music playing, starts MainActivity and finishes.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class HelpActivity extends Activity {

	private ProgressDialog mPd = null;
	/**
	 * Comes from the "handle" extra and is also set to 1 by ocl; onDestroy stops the home music
	 * only while it is 0.
	 */
	private int mHandle = 0;		// 通常なら0 pauseしたい時1
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
		 setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	mHandle = getIntent().getIntExtra("handle", 0);		// 値を受取り
        if (mHandle == 0) {
    		// 初回起動
        	Sound.preloadAll(getApplicationContext());
        	Sound.home_stage.start();
        }
        
		// supportsize大きくする
        Util.SUPPORTSIZEX = 640;
        Util.SUPPORTSIZEY = 960;
        Util.setImageSize(this, R.id.container, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
        
        // 背景
		ImageView bg = (ImageView) findViewById(R.id.back);
		Util.setImageSize(this, bg, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
				
		// *********** ready, loading *************
    	ImageView ready = (ImageView) findViewById(R.id.ready);
    	// No click listener yet, so the player cannot move on to MainActivity until the tables are
    	// loaded.
    	ready.setOnClickListener(null);
    	// バナーイメージ
    	Util.setImageSize(this, ready, 574, 150);
    	Util.setPosition(this, ready, 0, 806);
		ready.setOnTouchListener(new View.OnTouchListener () {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						((ImageView)v).setColorFilter(0x99000000);
						break;
					}
					case MotionEvent.ACTION_UP: {
						((ImageView)v).setColorFilter(0x00000000);
						break;
					}
				}
				// Returning false leaves the event to the click listener, so the tap still works
				// after the tint.
				return false;
			}
    	});
    	// 情報チェック-- 空ならプログレス
		if (Util.mLevelInfo == null || Util.mEnemyInfo == null || Util.mEnemyInfo2 == null || Util.mItemInfo == null) {
			mPd = new ProgressDialog(this);				// プログレスダイアログ表示
			mPd.setMessage("Now loading...");
			mPd.setIndeterminate(false);
			mPd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mPd.show();
			
			// 別スレでList作成
			new Thread( new Runnable() {
				@Override
				public void run() {
					Util.setLevelInfo(HelpActivity.this);
					Util.setEnemyInfo(HelpActivity.this);
					Util.setEnemyInfo2(HelpActivity.this);
					Util.setItemInfo(HelpActivity.this);
					// The handler was created with the activity on the main thread, so dismissing
					// the dialog and wiring the button happen on that thread.
					handler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			ready.setOnClickListener(ocl);
		}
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
    	ImageView bg = (ImageView) findViewById(R.id.back);
    	bg.setImageBitmap(null);
    	ImageView ready = (ImageView) findViewById(R.id.ready);
    	ready.setImageBitmap(null);
    	// 画面遷移時(mHandle=1)には曲を止めない
    	if (mHandle == 0) {
			// A NullPointerException from a missing home_stage player is ignored.
			try {
		    	Sound.home_stage.stop();
			} catch (NullPointerException e) {
			}
		}
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) return true; // リターン
		return super.dispatchKeyEvent(event);
    }
	
	// ****************************** ready, loading リスナ ***********************************
	View.OnClickListener ocl = new View.OnClickListener () {
		@Override
		public void onClick(View v) {
	    	Sound.button_start.play();			// スタートボタン音
	    	// Set before finish so the onDestroy that follows does not stop the home music.
	    	mHandle = 1;								// stop阻止
	        Intent intent = new Intent(HelpActivity.this, MainActivity.class);
	        startActivity(intent);
	        finish();
	        System.gc();					// 大量画像開放
		}
	};
        
		
	// ******************* background スレッド ***********************
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception is ignored; the click listener is attached only if dismiss succeeds.
			try {
				mPd.dismiss();		// スレッドが終わったらダイアログ消す
				ImageView ready = (ImageView) HelpActivity.this.findViewById(R.id.ready);
		    	ready.setOnClickListener(ocl);
			} catch (Exception e) {
				
			}
		}
	};

}
