/*
 * Runs the stage-select grid, which shows nine slots (s1 to s9) per page, with the page number
 * held in Util.STAGE_PAGE and cycling from 1 to 5. setValues() fills each slot from
 * Util.mEnemyInfo when its index is below PrefDAO.getStageCount and with a question-mark image
 * otherwise, then plays a staggered grow animation. mPush locks the page arrows until an animation
 * ends. Tapping an unlocked slot stores Util.STAGE_NO and Util.NEW_STAGE, sets mPop and opens
 * StagePopUpActivity for a result. onStop reads mPop to decide between finishing this screen and
 * keeping it, and an OK result from the popup finishes it.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.selnovo.puzzledragon.view.FontFitTextView;
import com.fenvilix.lib.Util;

public class StageActivity extends Activity implements OnTouchListener{
	/**
	 * Static so StagePopUpActivity can reset it. 1 means a popup was just opened from here, and 0
	 * means leaving this screen should release and finish it.
	 */
	public static int   mPop = 0;
	/**
	 * One animation per slot, so the array length matches PAGE.
	 */
	private ScaleAnimation[] mScaleAnim = new ScaleAnimation[9];
	/**
	 * 0 lets the page arrows act. 1 blocks them until a slot animation's onAnimationEnd sets it
	 * back to 0.
	 */
	private int			mPush = 0;
	private float       mScale 		= 0;		// 画面サイズ倍率
	/**
	 * Number of slots per page; it also sets the step between pages, so page p starts at index
	 * (p-1)*9.
	 */
	private final int   PAGE  = 9;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stage);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Resources res = getResources();
        
		mScale 		= Util.getScaleSize(this);		// 画面サイズ倍率
    	
    	/******************** メイン ********************/
    	Util.setImageSize(this, R.id.main, 640, 960);

    	/******************** 背景 ********************/
		ImageView bg = (ImageView)findViewById(R.id.bg);
    	Util.setImageSize(this, bg, 640, 960);	
    	
		/******************** Head ********************/
		ImageView header = (ImageView)findViewById(R.id.Head);
		Util.setImageSize(this, header, 640, 110);
		// setHead reads Util.STAGE_PAGE, so the page must already be in the range 1 to 5.
		setHead();
		
    	/******************** パネル ********************/
		ImageView page = (ImageView)findViewById(R.id.page);
		Util.setImageSize(this, page, 640, 680);
		Util.setPosition(this, page, 0, 100);
		
		/******************** 戻る ********************/
		ImageView back = (ImageView)findViewById(R.id.back);
		Util.setImageSize(this, back, 180, 70);
		Util.setPositionB(this, back, 0, 6);
		back.setOnTouchListener(this);
		back.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				Sound.button.play();
				finish();
			} 
		});

		/******************** ▲ ********************/
		ImageView pageUp = (ImageView)findViewById(R.id.ImageView01);
		Util.setImageSize(this, pageUp, 130, 70);
		Util.setPositionB(this, pageUp, 8, 6);
		pageUp.setOnTouchListener(this);
		pageUp.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// Setting mPush to 1 makes repeated taps do nothing until the new page's animation
				// finishes.
				if(mPush == 0){
					Sound.button.play();
					mPush = 1;
					Util.STAGE_PAGE--;
					// Wraps backwards, so going up from page 1 gives 0, which becomes page 5.
					if(Util.STAGE_PAGE == 0) Util.STAGE_PAGE = 5;
					setValues();
					setHead();
				}
			}
		});
		
		/******************** ▼ ********************/
		ImageView pageDown = (ImageView)findViewById(R.id.ImageView02);
		Util.setImageSize(this, pageDown, 130, 70);
		Util.setPositionBR(this, pageDown, 8, 6);
		pageDown.setOnTouchListener(this);
		pageDown.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				if(mPush == 0){
					Sound.button.play();
					mPush = 1;
					Util.STAGE_PAGE++;
					// Wraps forwards, so going down from page 5 gives 6, which becomes page 1.
					if(Util.STAGE_PAGE == 6) Util.STAGE_PAGE = 1;
					setValues();
					setHead();
				}
			} 
		});		

		
		/******************** フレーム ********************/
		LinearLayout pageFrame = (LinearLayout)findViewById(R.id.pageFrame);
		Util.setPosition(this, pageFrame, 0, 106);
		
		/******************** ステージ枚数分繰り返す ********************/
		for(int i=0; i<PAGE; i++){
	    	// The nine slot views are looked up by name: i = 0 finds id s1, and i = 8 finds id s9.
	    	int rid = res.getIdentifier("s"+(i + 1), "id", getPackageName());
	    	View stage = this.findViewById(rid);
	    	
			/******************** ステージ ********************/
			Util.setImageSize(this, stage, 187, 220);
			
	    	/******************** enemy ********************/
			ImageView enemy = (ImageView)stage.findViewById(R.id.ImageView12);
			Util.setImageSize(this, enemy, 187, 220);
			
	    	/******************** enemy2 ********************/
			ImageView enemy2 = (ImageView)stage.findViewById(R.id.eImg);
			Util.setImageSize(this, enemy2, 177, 177);
			Util.setPosition(this, enemy2, 0, 10);
			
	    	/******************** TextView 1 ********************/
			TextView enemy_name = (TextView)stage.findViewById(R.id.ename);
			Util.setImageSize(this, enemy_name, 170, 36);
			Util.setPositionB(this, enemy_name, 0, 6);
			

		}
		

    	// The first fill uses whatever page Util.STAGE_PAGE already holds, since it is not reset
    	// here.
    	setValues();
		
		
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);
	}


	@Override
	public void onStart() {
		super.onStart();
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
        // If no popup was opened, leaving the screen releases its images and finishes it. If a
        // popup was opened (mPop = 1), the flag is cleared and the screen is kept so the user can
        // come back to it.
        if(mPop == 0) {
        	release();
            finish();
        } else {
        	mPop = 0;
        }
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
        	    // The back key is consumed, so the screen closes only through the back image or a
        	    // popup result.
        	    return true;
    	}
		return super.dispatchKeyEvent(event);
	}	
	
    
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Request code 0 is the stage popup, which sets RESULT_OK only when its start button
		// launches the battle. This screen then finishes behind it.
		if(resultCode == RESULT_OK) { 
			switch(requestCode) { 
				case 0:
					finish();
				break;
			} 
		} 
	} 
	
	
	/**************************************************************************
	 * 解放
	 **************************************************************************/
	private void release() {		
		/******************** WebView ********************/
		WebView webView = (WebView)findViewById(R.id.webview);
		// Drops the WebView and every slot bitmap, following the same s1 to s9 lookup that
		// onCreate uses.
		webView.destroy();
		
		/******************** 背景 ********************/
		ImageView bg = (ImageView)findViewById(R.id.bg);
		bg.setImageBitmap(null);
	
		/******************** Head ********************/
		ImageView header = (ImageView)findViewById(R.id.Head);
		header.setImageBitmap(null);
		
		ImageView page = (ImageView)findViewById(R.id.page);
		page.setImageBitmap(null);
		
		Resources res = getResources();
		/******************** ステージ枚数分繰り返す ********************/
		for(int i=0; i<PAGE; i++){
	    	int rid = res.getIdentifier("s"+(i + 1), "id", getPackageName());
	    	View stage = this.findViewById(rid);

	    	/******************** enemy ********************/
			ImageView enemy = (ImageView)stage.findViewById(R.id.ImageView12);
			enemy.setImageBitmap(null);

	    	/******************** enemy2 ********************/
			ImageView enemy2 = (ImageView)stage.findViewById(R.id.eImg);
			enemy2.setImageBitmap(null);
		}
		
		System.gc();
	}

	
	/**
	  * ヘッダー表示
	  */
	private void setHead() {
		Resources res = getResources();
		
		// Picks the header image by page number, so page 3 loads the drawable "header_stage3".
		int rid = res.getIdentifier("header_stage"+ Util.STAGE_PAGE, "drawable", getPackageName());
		
		ImageView header = (ImageView)findViewById(R.id.Head);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), rid);
		header.setImageBitmap(bitmap);
    	Util.setImageSize(this, header, 640, 110);
	}

	
	
	/**
	 * enemy page設定
	 * 
	 */
	private void setValues() {
    	Resources res = getResources();
    	int rid = 0;
    	// Global index of the page's first slot: page 2 gives 9, so its slots cover indices 9 to
    	// 17.
    	int enemy_no = (Util.STAGE_PAGE-1)*PAGE;

    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	// A sample size of 3 decodes at about one third of the width and height. RGB_565 uses 2
    	// bytes per pixel and has no alpha.
    	opt.inSampleSize = 3;
    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
    	
		/******************** ステージ枚数分繰り返す ********************/
		for(int i=0; i<PAGE; i++){
	    	rid = res.getIdentifier("s"+(i + 1), "id", getPackageName());
	    	View stage = this.findViewById(rid);
	    	
	    	/******************** enemy ********************/
			ImageView enemy = (ImageView)stage.findViewById(R.id.ImageView12);
			// The tag holds the global stage index, which the click listener reads back as
			// Util.STAGE_NO.
			enemy.setTag(enemy_no);
			Util.setImageSize(this, stage, 187, 220);
			
	    	// A stage is unlocked when its index is below the saved stage count. With a count of
	    	// 5, indices 0 to 4 are playable.
	    	if(enemy_no < PrefDAO.getStageCount(this)){
	    		int id = (Integer) Util.mEnemyInfo.get(enemy_no).get("stage_id");
	        	// The background comes from the entry's "stage_id" (for example, 7 gives
	        	// "bg_monster07"). The monster image below uses the one-based index instead.
	        	rid = res.getIdentifier("bg_monster"+String.format("%1$02d", id), "drawable", getPackageName());
	    		Bitmap bmp = BitmapFactory.decodeResource(res, rid);
	    		enemy.setImageBitmap(bmp);
	    		
    	       	/******************** 画像設定 ********************/
    	    	rid = res.getIdentifier("monster"+String.format("%1$02d", enemy_no+1), "drawable", getPackageName());
    	    	Bitmap bitmap = BitmapFactory.decodeResource(res, rid, opt);

    	    	ImageView eImg = (ImageView)stage.findViewById(R.id.eImg);
    	    	eImg.setImageBitmap(bitmap);
    	    	
    	    	/******************** name **************************/
    	    	FontFitTextView ename = (FontFitTextView)stage.findViewById(R.id.ename);
    	    	ename.setText((String) Util.mEnemyInfo.get(enemy_no).get("stage_name"));
    	    	ename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
    	    	
    	    	// Darkens both the frame and the monster image together, because only the frame
    	    	// view receives touches.
    	    	enemy.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// 押された時
								enemy.setColorFilter(0x77000000);
								eImg.setColorFilter(0x77000000);
								break;
						
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_CANCEL:
								// 離された時
								enemy.setColorFilter(null);
								eImg.setColorFilter(null);
								break;
						
							default:
							  break;
						}
						return false;
					}
				});
		    	
    	    	enemy.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) { 
						Sound.button_start.play();
						
						/******************** 選択されたステージ ********************/
						mPop = 1;
						// Reads back the index stored by setTag in setValues.
						Util.STAGE_NO = (Integer) v.getTag();
						int stage_cnt = PrefDAO.getStageCount(StageActivity.this);
				    	// Marks the chosen stage as the newest one when it is the last unlocked
				    	// index. For example, with a count of 5, index 4 sets NEW_STAGE to 1.
				    	if((Util.STAGE_NO + 1) == stage_cnt){
				    		Util.NEW_STAGE = 1;
				    	} else {
				    		Util.NEW_STAGE = 0;
				    	}
				    	
						final Intent intent = new Intent(StageActivity.this, StagePopUpActivity.class);
			            // Request code 0 is the one onActivityResult checks for.
			            startActivityForResult(intent, 0);
			            overridePendingTransition(R.anim.fade_in, 0);
					} 
		    	}); 
			} else {
				// A locked slot shows the placeholder with no monster or name. Its click listener
				// is removed, so tapping it only darkens the frame through the shared onTouch.
				Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.stage_question);
				enemy.setImageBitmap(bitmap);
				
				/******************** enemy2 ********************/
				ImageView enemy2 = (ImageView)stage.findViewById(R.id.eImg);
				enemy2.setImageBitmap(null);
				
				/******************** enemy ********************/
				TextView ename = (TextView)stage.findViewById(R.id.ename);
				ename.setText("？？？？？");
				
				enemy.setOnTouchListener(this);
		    	enemy.setOnClickListener(null);
			}

			// Every slot is hidden first, and the loop below shows only those that have an entry
			// in Util.mEnemyInfo.
			stage.setVisibility(View.INVISIBLE);
			enemy_no++;
		}
		
		// アニメーションの設定
		for(int i=0; i<PAGE; i++){
			// Grows from 0 to full size around (93, 110) × mScale, which is half of the 187×220
			// slot, so each slot expands from its centre.
			mScaleAnim[i]	= new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 93*mScale, 110*mScale);
			mScaleAnim[i].setInterpolator(new DecelerateInterpolator());
			mScaleAnim[i].setDuration(200);
			// Staggers the slots by 70 ms each: slot 8 starts at 560 ms and ends at 760 ms.
			mScaleAnim[i].setStartOffset(70*i);
			mScaleAnim[i].setAnimationListener(new AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					// Every animation clears mPush, so the first to end (slot 0, at 200 ms)
					// already unlocks the page arrows.
					mPush = 0;
				}
			});
		}

		// 表示してアニメーション開始
    	enemy_no = (Util.STAGE_PAGE-1) * PAGE;
		for(int i=0; i<PAGE; i++){
			// Slots past the end of the list stay hidden. With 40 entries, page 5 covers indices
			// 36 to 44, so only 4 slots appear.
			if(enemy_no < Util.mEnemyInfo.size()) {
		    	rid = res.getIdentifier("s"+(i + 1), "id", getPackageName());
		    	View stage = this.findViewById(rid);
		    	stage.setVisibility(View.VISIBLE);
				stage.startAnimation(mScaleAnim[i]);
			}
    		enemy_no++; 
		}
		
	}
}
