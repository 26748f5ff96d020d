/*
 * Shows the how-to image scaled by the device factor from Util.getScaleSize. It is decoded as
 * RGB_565, which drops alpha and uses two bytes per pixel instead of ARGB_8888's four. A back
 * button tints while pressed and finishes on tap, and the hardware back key is swallowed. onStart
 * prints used Java heap and native heap sizes to standard output.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

/**
 * 遊び方インタラクションクラス
 */
public class HowToActivity extends Activity {

    private float mScale = 0;			// 画像サイズ縮尺比率
	private Bitmap mBitmap = null;
	private ImageView mImg = null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.howto);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // supportsizeを戻す（このアクティのみ960）
        Util.SUPPORTSIZEX = 640;
        Util.SUPPORTSIZEY = 960;
        Util.setImageSize(this, R.id.container, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
        
    	Resources res = this.getResources();
		mScale = Util.getScaleSize(this);		// 画像縮尺サイズチェック
    	mImg = (ImageView) findViewById(R.id.howto);
		// ************ 遊び方背景 ***********************
		BitmapFactory.Options opt = new BitmapFactory.Options();		// オプション使用
		opt.inPreferredConfig = Bitmap.Config.RGB_565;				// PNGを透過をやめることで軽量化！
		mBitmap = BitmapFactory.decodeResource(res, R.drawable.howto, opt);
        // Replaces the decoded bitmap with a scaled copy, truncating fractions: a 640-pixel-wide
        // image at scale 1.5 becomes 960 wide, and at 0.75 becomes 480.
        mBitmap = Bitmap.createScaledBitmap(mBitmap,	(int) (mBitmap.getWidth() * mScale), (int) (mBitmap.getHeight() * mScale), true);
    	mImg.setImageBitmap(mBitmap);
        
    	// Clearing the field does not free the image, because mImg still shows it; onDestroy
    	// detaches it.
    	mBitmap = null;
    	opt = null;
    	System.gc();
    	
        // *********** 戻るボタン ***********
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(null);
		Util.setImageSize(this, back, 198, 77);
        // タッチイベント
        back.setOnTouchListener(btnTouchimg);
        // リスナに設定
        back.setOnClickListener(btnListener);
    }
    
    public void onStart() {
    	super.onStart();
    	Runtime rs = Runtime.getRuntime();
    	// Used Java heap is total minus free, narrowed to int.
    	int usedMemory = (int)(rs.totalMemory() - rs.freeMemory());
    	System.out.println("usedMemory = " + usedMemory);
    	long nativeAllocateMemory = Debug.getNativeHeapAllocatedSize();
    	System.out.println("ネイティブ = " + nativeAllocateMemory);
    }
    
    public void onPause() {
    	super.onPause();
    }

    public void onDestroy() {
    	super.onDestroy();
    	
		// 大量画像メモリ開放
    	ImageView back = (ImageView) findViewById(R.id.back);
    	back.setImageBitmap(null);
    	mImg.setImageBitmap(null);
    	System.gc();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) return true; // リターン
		return super.dispatchKeyEvent(event);
    }
	
	/**
	 * タッチ着色イベント
	 */
	View.OnTouchListener btnTouchimg = new View.OnTouchListener () {
		@Override
    	public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setColorFilter(0x99000000);
					break;
				// UP and CANCEL both clear the tint, so dragging off the button does not leave it
				// dark.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setColorFilter(0x00000000);
			}
			// False lets the click listener still receive the tap.
			return false;
		}
	};
	
	/**
	 * リスナ
	 */
	private View.OnClickListener btnListener = (new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Sound.button.play();
			finish();
		}
	});
}
