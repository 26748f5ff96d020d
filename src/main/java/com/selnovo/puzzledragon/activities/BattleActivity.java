/*
 * Runs one battle stage. onCreate resets the shared ItemActivity counters from the current stage's
 * "item" limit, lays out the background, the give-up and item buttons, and adds a PuzzleSurface
 * board to the vboard layout. The item button opens ItemActivity with request code 1, and the
 * chosen item number comes back through onActivityResult to the board's startItem. mItem marks
 * that round trip so onPause and onResume leave the battle music playing across it. win and lose
 * free the board's bitmaps, open the result screen and finish; win may also raise the saved stage
 * count.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.selnovo.puzzledragon.view.PuzzleSurface;
import com.fenvilix.lib.Util;

import java.util.HashMap;

public class BattleActivity extends Activity implements View.OnClickListener {

	private PuzzleSurface mPuzzleSurface = null;		// パズルサーフェイス
	/**
	 * 1 from an item-button tap until the next onResume, otherwise 0; it decides whether the
	 * battle music is stopped and restarted.
	 */
	private int mItem = 0;								// アイテムで起動

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battle);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		Resources res = getResources();
    	// 背景セット
		Util.setImageSize(this, R.id.container, 640, 960);

    	// ********* アイテムの制限 **********
    	ItemActivity.ITEM_MAX = ((Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("item")).intValue();	// 最大
    	// Reset to the stage maximum at each battle start, so uses from an earlier battle do not
    	// carry over.
    	ItemActivity.ITEM_NOW = ItemActivity.ITEM_MAX;												// 現在(リセット)
    	// Budget for the puzzle-delete items (ids 5 to 10), which ItemActivity counts down as they
    	// are used.
    	ItemActivity.PAZ_DELETE = 2;																// 削除パズル（同時には2まで）
    	ItemActivity.DELETE_HASH = new HashMap<Integer, Integer>();
    	// Keys 1 to 12 match the twelve item slots in ItemActivity, and every slot needs an entry
    	// because ItemActivity compares the stored value for each one; 0 means not used yet.
    	for (int i = 0; i < 12; i++) {
    		ItemActivity.DELETE_HASH.put(i+1, 0);	// 使ったアイテムを覚えておく
    	}
		// ********* 背景セット **********
		int battleid = this.getResources().getIdentifier("bg_battle" + Util.mEnemyInfo.get(Util.STAGE_NO).get("stage_id"), "drawable", getPackageName());
		ImageView bg = (ImageView) findViewById(R.id.back);
		// battleid was looked up by name from bg_battle plus the stage's stage_id, so stage_id 3
		// selects drawable bg_battle3.
		Bitmap bitmap = BitmapFactory.decodeResource(res, battleid);
		bg.setImageBitmap(bitmap);
		Util.setImageSize(this, bg, 640, 310);
		// Only the local reference is dropped; the ImageView still holds the bitmap until release
		// clears it.
		bitmap = null;
    	// ******** キャラクタ ********
    	ImageView chara = (ImageView) findViewById(R.id.chara);
    	// Integer arithmetic: 640 * 5 / 6 = 533.
    	Util.setImageSize(this, chara, 640, 640 * 5 / 6);
    	// ****** 左上のあきらめるボタン ******
        ImageView badge = (ImageView) findViewById(R.id.givebadge);
        bitmap = BitmapFactory.decodeResource(res, R.drawable.buttonbattle);
        badge.setImageBitmap(bitmap);
        Util.setImageSize(this, badge, 120, 60);
        Util.setPosition(this, badge, 6, 6);
		// リスナにセット
        badge.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				TextView txt = (TextView) getLayoutInflater().inflate(R.layout.gakuen_detail,null);
				txt.setText("确认放弃吗?");
				AlertDialog.Builder dialog = new AlertDialog.Builder(BattleActivity.this);
				dialog.setView(txt);
				dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Giving up stops the battle music, frees the board bitmaps, then creates
						// and starts a new looping home_stage player so home music is playing once
						// this activity finishes.
						Sound.battle.stop();
						
						// 大量画像メモリ開放
						mPuzzleSurface.releaseBitmap();
						
						
						// ループ素材再生成
						Sound.home_stage = new Sound._MP(MediaPlayer.create(BattleActivity.this, R.raw.home_stage));
	    				Sound.home_stage._mp.setLooping(true);
	    				Sound.home_stage.start();
			    		
						finish();
					}
				});
				dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Choosing no only closes the dialog; the battle continues.
						return;
					}
				});
				dialog.create();
				dialog.show();
			}
        });

        // ****** 右上のアイテムボタン ******
        ImageView item = (ImageView) findViewById(R.id.selectitem);
        bitmap = BitmapFactory.decodeResource(res, R.drawable.buttonitem);
        item.setImageBitmap(bitmap);
        Util.setImageSize(this, item, 120, 60);
        Util.setPositionR(this, item, 6, 6);
        // Attaches this activity's onClick and clears any grey tint; disableItem tints the button
        // and detaches the listener.
        enableItem();
        bitmap = null;
        // 盤面セット
        LinearLayout llVBoard = (LinearLayout) findViewById(R.id.vboard);
        mPuzzleSurface = new PuzzleSurface(this);
        llVBoard.addView(mPuzzleSurface);
        
    	// **************************** WebView **************************
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);		// webview 初期設定
		
	}
    @Override
    public void onStart() {
    	super.onStart();
    	
    }
    
	public void onResume() {
		super.onResume();
    	// 0 means an ordinary resume, so battle sound starts; 1 means the return from
    	// ItemActivity, where the music was never stopped, so only the flag is cleared.
    	if (mItem == 0) {
    		Util.startBattleSound(this);
    	} else {
    		mItem = 0;
    	}
	}
	
	public void onPause() {
		super.onPause();
    	// While ItemActivity is opening, mItem is 1, so the music keeps playing under it.
    	if (mItem == 0) {				// 通常のpauseならば
    		Sound.battle.stop();
    	}
	}
    
    public void onDestroy() {
    	super.onDestroy();
		release();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed, so the battle ends only through give-up, win or lose.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) return true; // リターン
		return super.dispatchKeyEvent(event);
    }
    
    @Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {    	
    	// Request code 1 matches onClick. The "item" extra is the slot number 1 to 12 set by
    	// ItemActivity. A back-button return carries no RESULT_OK, so nothing is started.
    	if( resultCode == RESULT_OK && requestCode == 1 ) {
    		 mPuzzleSurface.startItem(data.getExtras().getInt("item"));
    	}
    }

	@Override
	public void onClick(View v) {
		// Set before the new activity starts, so the onPause that follows sees it.
		mItem = 1;
    	Sound.button.play();
		Intent i = new Intent(this, ItemActivity.class);

		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void enableItem() {
		ImageView item = (ImageView) findViewById(R.id.selectitem);
		item.setColorFilter(null);
		item.setOnClickListener(this);
	}
	
	public void disableItem() {
		ImageView item = (ImageView) findViewById(R.id.selectitem);
		// Semi-transparent black tint (alpha 0x77) marks the button as unavailable.
		item.setColorFilter(0x77000000);
		item.setOnClickListener(null);
	}
    
    public void win() {
    	// 大量画像メモリ開放
		mPuzzleSurface.releaseBitmap();

		// 新数値ステージ数セット
		int stage_cnt = PrefDAO.getStageCount(this);
		// Unlocks the next stage only when this is the highest unlocked stage and the count is
		// below 46. For example, STAGE_NO 4 with count 5 saves 6, while replaying STAGE_NO 2
		// leaves the count at 5.
		if (Util.STAGE_NO + 1 == stage_cnt && stage_cnt < 46) {
			PrefDAO.setStageCount(this, stage_cnt + 1);
		}
    	Intent i = new Intent(this,WinActivity.class);
    	startActivity(i);
    	finish();
    }
    
    public void lose() {
    	// 大量画像メモリ開放
		mPuzzleSurface.releaseBitmap();
		
    	Intent i = new Intent(this,LoseActivity.class);
    	startActivity(i);
    	finish();
    }
    
	/**
	 * メモリ解放
	 */
	private void release() {
		// Destroys the ad WebView, detaches the large bitmaps, drops the board reference and
		// requests a collection.
		WebView view = (WebView) findViewById(R.id.webview);
		view.destroy();
		view = null;
		ImageView bg = (ImageView) findViewById(R.id.back);
		bg.setImageBitmap(null);
    	bg = null;
    	ImageView chara = (ImageView) findViewById(R.id.chara);
    	chara.setImageBitmap(null);
    	chara = null;
		mPuzzleSurface = null;
		System.gc();
	}
	
}
