/*
 * Item picker that BattleActivity opens for a result. It reads the static counters BattleActivity
 * resets at battle start and shows ITEM_NOW over ITEM_MAX as digit images. It lays out twelve
 * slots in a 3 by 4 grid, each with its owned count from PrefDAO, enabling a slot only when both
 * the saved and battle limits allow it. Confirming an item spends one from the battle allowance
 * and the saved count, updates the puzzle-delete limits for ids 5 to 10, and returns the id in the
 * "item" extra with RESULT_OK. The back button finishes without a result.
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.HashMap;

public class ItemActivity extends Activity implements View.OnTouchListener {
    /**
     * These statics are shared with BattleActivity and keep their values across openings of this
     * screen within one battle.
     */
    public static int ITEM_MAX = 0;			// アイテム最大(ステージによって異なる)
    public static int ITEM_NOW = 0;				// アイテム現在(上と同値でリセット)
    public static int PAZ_DELETE = 0;			// 残りのパズル削除可能数(同時使用を制限するので使う)
    /**
     * Keys 1 to 12; the value becomes 1 once that puzzle-delete item is used this battle, which
     * blocks it until BattleActivity rebuilds the map.
     */
    public static HashMap<Integer, Integer> DELETE_HASH = null;		// 今まで消したアイテム番号(同時使用を制限する)
    private float mScale = 0;			// 画像サイズ縮尺比率
    
    
    /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.item);
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
    	Resources res = this.getResources();
		mScale = Util.getScaleSize(this);		// 画像縮尺サイズチェック
  		
        Util.setImageSize(this, R.id.container, 640, 960);
   // 背景セット
   		ImageView bg = (ImageView) findViewById(R.id.back);
   		Util.setImageSize(this, bg, 640, 960*49/64);
   		Util.setPosition(this, bg, 0, 80);
		
        // ****************** アイテム数 ********************
        LinearLayout linear = (LinearLayout) findViewById(R.id.itemnum);
        Util.setPosition(this, linear, 335, 152);
        // 現在値
        int temp = res.getIdentifier("life_" + ITEM_NOW, "drawable", getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(res, temp);
        // Drawn at half the device scale factor.
        bitmap = Bitmap.createScaledBitmap(bitmap,	(int) (bitmap.getWidth() * mScale * 0.5f), (int) (bitmap.getHeight() * mScale * 0.5f), true);
        ImageView num = (ImageView) findViewById(R.id.now);
        num.setImageBitmap(bitmap);
        // 区切り
        bitmap = BitmapFactory.decodeResource(res, R.drawable.life_);
        bitmap = Bitmap.createScaledBitmap(bitmap,	(int) (bitmap.getWidth() * mScale * 0.5f), (int) (bitmap.getHeight() * mScale * 0.5f), true);
        ImageView comma = (ImageView) findViewById(R.id.comma);
        comma.setImageBitmap(bitmap);
        // 最大値
        temp = res.getIdentifier("life_" + ITEM_MAX, "drawable", getPackageName());
        bitmap = BitmapFactory.decodeResource(res, temp);
        bitmap = Bitmap.createScaledBitmap(bitmap,	(int) (bitmap.getWidth() * mScale * 0.5f), (int) (bitmap.getHeight() * mScale * 0.5f), true);
        num = (ImageView) findViewById(R.id.maxnum);
        num.setImageBitmap(bitmap);
        
        // アイテム画像表示
        LinearLayout table = (LinearLayout) findViewById(R.id.table);
        Util.setPosition(this, table, 0, 290);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
            	// Row-major numbering gives 1 to 12; for example, i 1 and j 2 give slot 7.
            	int no = i * 4 + j + 1;
            	int num_item = PrefDAO.getItemCount(this, no);
            	temp = res.getIdentifier("item_" + no, "id", getPackageName());
            	View item = findViewById(temp);
                Util.setImageSize(this, item, 124, 124);
            	temp = res.getIdentifier("item" + no, "drawable", getPackageName());
            	bitmap = BitmapFactory.decodeResource(res, temp);
                num = (ImageView) item.findViewById(R.id.item);
                num.setImageBitmap(bitmap);
                // The slot number replaces the view id, so the click handler recovers it with
                // view.getId().
                num.setId(no);   // box画像にIDセット
                Util.setImageSize(this, num, 124, 124);

                // 使用するかイベント(クリック)
            	if (num_item != 0 && ITEM_NOW != 0 && (no < 5 || no > 10 || PAZ_DELETE != 0) && DELETE_HASH.get(no) != 1) {     // 0なら選択不可能/全体が0でも不可/パズル削除の場合0でないか/同時にあれを0にしたやつは不可
       				num.setColorFilter(null);
                    num.setOnTouchListener(this);
            		num.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View view) {
	        		    	Sound.button.play();
	        				AlertDialog.Builder alertDialog = new AlertDialog.Builder(ItemActivity.this);
	        		    	// mItemInfo is zero-based, hence id minus 1.
	        		    	alertDialog.setMessage("『" + Util.mItemInfo.get(view.getId()-1).get("name") + "』使用吗？\n[説明]" + Util.mItemInfo.get(view.getId()-1).get("desc"));
	        		    	alertDialog.setPositiveButton("是",
	        		    	        new DialogInterface.OnClickListener() {
	        		    	            public void onClick(DialogInterface dialog, int which) {
	                            		// Counts are spent only on yes; choosing no changes
	                            		// nothing.
	                            		ITEM_NOW--;					// アイテム現在数--
	                            		// The saved count is read fresh and lowered by one.
	                            		PrefDAO.setItemCount(ItemActivity.this, view.getId(), PrefDAO.getItemCount(ItemActivity.this, view.getId())-1);		// アイテム実在数を--
	                            		if (view.getId() >= 5 && view.getId() <= 10) {		// パズル削除の場合
	                            			PAZ_DELETE--;					// パズル削除数を--
	                            			DELETE_HASH.put(view.getId(), 1);	// 同じ効果のアイテムが0にならないようにする
	                            		}
		        	        			// 呼び出し元に渡す
		        	        			Intent intent = new Intent();
		        	        			intent.putExtra("item", view.getId());
		        	        			setResult(RESULT_OK, intent);
		        	        			finish();
	        		    	            }
	        		    	        });
	        		    	// A null listener means no only closes the dialog.
	        		    	alertDialog.setNegativeButton("否", null);
	        		    	alertDialog.create();
	        		    	alertDialog.show();
	        			}
	        		}
            		);
                } else {
                	num.setColorFilter(0x77000000);
                    num.setOnTouchListener(null);
            		// Disabled slots still play the button sound but do nothing else.
            		num.setOnClickListener(new View.OnClickListener() {
	        			public void onClick(View view) {
	        		    	Sound.button.play();
	        			}
	        		});
                }
                
                // アイテム数表示
                linear = (LinearLayout) item.findViewById(R.id.numlayout);
                // Each decimal digit becomes its own image: a count of 12 adds life_1 then life_2.
                String num_str = String.valueOf(num_item);
                ImageView itemnum = null;
                for (int k = 0; k < num_str.length(); k++) {
                	itemnum = new ImageView(this);
                	temp = res.getIdentifier("life_" + num_str.charAt(k), "drawable", getPackageName());
                	bitmap = BitmapFactory.decodeResource(res, temp);
                	bitmap = Bitmap.createScaledBitmap(bitmap,	(int) (bitmap.getWidth() * mScale * 0.7f), (int) (bitmap.getHeight() * mScale * 0.7f), true);
                	itemnum.setImageBitmap(bitmap);
                	linear.addView(itemnum);
                	// Digits are greyed only for a zero count or an exhausted allowance; the
                	// PAZ_DELETE and DELETE_HASH checks that disable the slot are not applied
                	// here.
                	if (num_item == 0 || ITEM_NOW == 0) {	// 0なら選択不可能/全体が0でも不可
                        itemnum.setColorFilter(0x77000000);
					} else {
						itemnum.setColorFilter(null);
					}
                }
            }
        }
        

        
        // 戻るボタン
        ImageView back = (ImageView) findViewById(R.id.back_btn);
        back.setOnTouchListener(this);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.button.play();
				// Finishing without setResult returns RESULT_CANCELED, which BattleActivity
				// ignores.
				finish();
			}
        });
        Util.setPosition(this, back, 0, 710);
		Util.setImageSize(this, back, 330, 77);
    }

    @Override
    public void onResume() {
    	super.onResume();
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

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed, so only the on-screen back button or choosing an item closes
		// the screen.
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) return true; // リターン
		return super.dispatchKeyEvent(event);
    }
    
    /**
     * タッチ時描画処理
     * img 押下 -- 着色
     * img 離す -- 着色解除
     */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setColorFilter(0x77000000);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				((ImageView)v).setColorFilter(null);
		}
		// False lets the click listener still fire after the tint.
		return false;
	}

	/**
	 * メモリ解放
	 */
	private void release() {
    	// Only the background bitmap is detached here; the slot and digit images are left to the
    	// view tree.
    	ImageView bg = (ImageView) findViewById(R.id.back);
    	bg.setImageBitmap(null);
    	System.gc();
	}
}
