/*
 * Shows the detail page for one monster, picked by the caller's intent extras "no" (a zero-based
 * index) and "name". onCreate sizes and places each view through Util, fills in the number, name
 * and the "desc" text from Util.mEnemyInfo2, and loads the drawable "monsterNN" scaled to
 * MONSTER_SIZE times the screen factor. The back image is the only way out, because the hardware
 * back key is swallowed. On destroy, release() tears down the ad WebView and drops the image
 * bitmaps before asking for garbage collection.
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class MoreActivity extends Activity implements OnTouchListener{
	/**
	 * Side length in pixels of the monster bitmap, scaled by mScale once in onCreate.
	 */
	private float MONSTER_SIZE = 340;//モンスター画像大きさ
	private float mScale = 0;	//画面サイズ倍率	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        Resources res = getResources();
        Intent intent = getIntent();
        // A missing "no" extra falls back to 0, so the page then shows "No.01" and the drawable
        // monster01.
        int no = intent.getIntExtra("no", 0);
        String name =  intent.getStringExtra("name");

        mScale      = Util.getScaleSize(this);  //画面サイズ倍率
        // Runs once per instance, so the base 340 becomes, for example, 510 at a scale of 1.5.
        MONSTER_SIZE *= mScale;
        
        // These are shared static values that other screens also set, so they are assigned again
        // here rather than relied on.
        Util.SUPPORTSIZEX = 640;
    	Util.SUPPORTSIZEY = 960;

    	/******************** TOPグラフィック ********************/
    	Util.setImageSize(this, R.id.main, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
    	

    	/******************** No.frame ********************/
		View rl = findViewById(R.id.relativeLayout1);
		Util.setPosition(this, rl, 0, 86);

    	/******************** 敵グラフィック ********************/
    	ImageView enemy = (ImageView)findViewById(R.id.monster_graf);
    	Util.setPosition(this, enemy, 0, 94);
    	Util.setImageSize(this, enemy, 580, 580);
    	

    	/******************** 敵名 ********************/
		TextView e_no = (TextView)findViewById(R.id.no);
		// Pads the one-based number to at least two digits: no = 4 gives "No.05", and no = 99
		// gives "No.100".
		e_no.setText("No."+String.format("%1$02d", no+1));
		Util.setPosition(this, e_no, 50, 95);
		Util.setImageSize(this, e_no, 100, 60);
		
		TextView e_name = (TextView)findViewById(R.id.monster_name);
		e_name.setText(name);
		Util.setPosition(this, e_name, 50, 144);

		
	    /******************** 敵詳細情報 ********************/
		TextView info = (TextView)findViewById(R.id.monster_info);
		// The same zero-based index selects the entry in Util.mEnemyInfo2, whose "desc" value is
		// cast to String.
		info.setText((String) Util.mEnemyInfo2.get(no).get("desc"));
		Util.setPosition(this, info, 0, 526);
		Util.setImageSize(this, info, 500, 136);
		
		
		// Builds the resource name from the one-based number, so no = 4 looks up the drawable
		// "monster05".
		int rid = res.getIdentifier("monster"+String.format("%1$02d", no+1), "drawable", getPackageName());

		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rid);
		// The float size is truncated to an int, so 340 × 1.5 gives a square bitmap 510 pixels
		// wide.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)MONSTER_SIZE, (int)MONSTER_SIZE, true);
		
		ImageView monster = (ImageView)findViewById(R.id.monster);
		monster.setImageBitmap(bitmap);
		Util.setPosition(this, monster, 0, 180);
		
		
		/******************** 戻る ********************/
		ImageView btn = (ImageView)findViewById(R.id.bg);
		Util.setImageSize(this, btn, 300, 70);
		Util.setPosition(this, btn, 0, 720);
		// The touch listener only darkens the image and returns false, so the click listener below
		// still receives the tap.
		btn.setOnTouchListener(this);
    	btn.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				Sound.button.play();				
				finish();
				} 
	    	}); 		
		
    	    	
		Util.setImageSize(this, R.id.webview, 640, 100);
        Util.setupWebView(this, R.string.ad_home, 640);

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
        	    // Consuming the back key means the screen closes only through the back image.
        	    return true;
    	}
		return super.dispatchKeyEvent(event);
	}	


	/**
	 * Darkens the pressed image with a 0x77-alpha black filter on ACTION_DOWN and clears it on
	 * ACTION_UP or ACTION_CANCEL. Returning false leaves the event to the view's click handling.
	 */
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

		/******************** WebView ********************/
		WebView webView = (WebView)findViewById(R.id.webview);
		// The ad WebView is destroyed here because the activity is going away and it is not
		// reused.
		webView.destroy();
		
		/******************** 敵グラフィック ********************/
		ImageView monster_graf = (ImageView)findViewById(R.id.monster_graf);
		monster_graf.setImageBitmap(null);
		
		ImageView monster = (ImageView)findViewById(R.id.monster);
		monster.setImageBitmap(null);

		// Runs after the bitmap references are cleared, so the decoded images can be collected.
		System.gc();
	}
}
