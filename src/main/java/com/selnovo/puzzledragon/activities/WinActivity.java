/*
 * Shows the victory screen after a stage is cleared. onCreate saves Util.STAGE_NO into mStageNo
 * and plays the win sound. It shows that stage's monster image, the stage and enemy names, and a
 * WinSurface view. Home and stage-select restart the home music and leave the screen. Replay and
 * next reset the static stage number from mStageNo, set Util.NEW_STAGE, and open
 * StagePopUpActivity for a result. When that popup returns RESULT_OK, onActivityResult finishes
 * this screen. Three ad icons load from URLs, and an ad WebView sits below them; release destroys
 * the WebView and clears the images in onDestroy.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.selnovo.puzzledragon.view.WinSurface;
import com.fenvilix.lib.Util;
import com.fenvilix.lib.img.UrlImageView;

public class WinActivity extends Activity
{
    /**
     * Added to the surface layout in onCreate, and the reference is dropped in release.
     */
    private WinSurface		mWinSurface = null;
    /**
     * Replay and next compute from this saved copy, not the static Util.STAGE_NO, which other
     * screens may change.
     */
    private int mStageNo = 0;	// ステージ番号

    /**
     * onCreate
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_layout);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Resources resources = this.getResources();
        mStageNo = Util.STAGE_NO;

    	// 勝利音
    	Sound.win = new Sound._MP(MediaPlayer.create(this, R.raw.win));
    	Sound.win.start();
    	Sound.win.setAfterWinLoseListener();

		// 画面サイズを元に、リソース画像のサイズを設定
        Util.setImageSize(this, R.id.back, 640, 960);
        ImageView imageView = (ImageView)findViewById(R.id.bg);
        Util.setImageSize(this, imageView, 640, 960);
        imageView = (ImageView)findViewById(R.id.monster);
        // モンスター
        int id = resources.getIdentifier("monster" + String.format("%1$02d", Util.STAGE_NO+1), "drawable", this.getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(resources, id);
        imageView.setImageBitmap(bm);
        Util.setImageSize(this, imageView, 420, 420);
        // プレート
        imageView = (ImageView)findViewById(R.id.plate);
		Util.setImageSize(this, imageView, 612, 262);

		// ステージ名とエネミー名
		TextView winText = (TextView)findViewById(R.id.stage_name);
		// Both info lists are indexed by the zero-based stage number.
		winText.setText((String)Util.mEnemyInfo.get(Util.STAGE_NO).get("stage_name"));
		Util.setImageSize(this, winText, 240, 50);
		Util.setPosition(this, winText, 48, 518);
		winText = (TextView)findViewById(R.id.enemy_name);
		winText.setText((String)Util.mEnemyInfo2.get(Util.STAGE_NO).get("name"));
		Util.setImageSize(this, winText, 240, 50);
		Util.setPosition(this, winText, 48, 564);

        LinearLayout comboLayout = (LinearLayout)findViewById(R.id.surface);
        mWinSurface = new WinSurface(this);
        comboLayout.addView(mWinSurface);

// 共通処理 ////////////////

        //ホームボタン
        ImageView homeButton = ((ImageView)findViewById(R.id.win_home_button));
		Util.setImageSize(this, homeButton, 150, 70);
        // Each button swaps between its on and off background drawables while pressed, and returns
        // false so the click still fires.
        homeButton.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	v.setBackgroundResource(R.drawable.home_button_on);
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	v.setBackgroundResource(R.drawable.home_button_off);
		                break;
		        }
				return false;
			}
		});
        // Stops both the win and aflter sounds and starts a new looping home track. Finishing
        // returns to whatever activity lies beneath.
        homeButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Sound.win.stop();
				Sound.aflter.stop();
		        Sound.home_stage = new Sound._MP(MediaPlayer.create(WinActivity.this, R.raw.home_stage));
		        Sound.home_stage._mp.setLooping(true);
				Sound.home_stage.start();

				finish();
			}
		});

		// ステージセレクトボタン
        ImageView selectStageButton = ((ImageView)findViewById(R.id.win_select_stage_button));
		Util.setImageSize(this, selectStageButton, 150, 70);
        selectStageButton.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
		        switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		            	v.setBackgroundResource(R.drawable.select_stage_button_on);
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	v.setBackgroundResource(R.drawable.select_stage_button_off);
		                break;
		        }
				return false;
			}
		});
        selectStageButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Sound.win.stop();
				Sound.aflter.stop();
				Sound.home_stage = new Sound._MP(MediaPlayer.create(WinActivity.this, R.raw.home_stage));
				Sound.home_stage._mp.setLooping(true);
				Sound.home_stage.start();

				// StageActivity is started before finishing, so this screen does not stay on the
				// back stack.
				Intent mIntent = new Intent(WinActivity.this, StageActivity.class);
				startActivity(mIntent);
				finish();
			}
		});

		//もう一回ボタン
        ImageView replayButton = ((ImageView)findViewById(R.id.win_replay_button));
		Util.setImageSize(this, replayButton, 150, 70);
		replayButton.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                v.setBackgroundResource(R.drawable.replay_button_on);
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	v.setBackgroundResource(R.drawable.replay_button_off);
		                break;
		        }
				return false;
			}
		});
		replayButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();

				// ステージ番号をセット
				Util.STAGE_NO = mStageNo;
				int stage_cnt = PrefDAO.getStageCount(WinActivity.this);
				// NEW_STAGE is 1 only when this stage is the newest one counted: with a stage
				// count of 5, STAGE_NO 4 gives 1 and STAGE_NO 2 gives 0.
				if( (Util.STAGE_NO+1) == stage_cnt ){
					Util.NEW_STAGE = 1;
				}else{
					Util.NEW_STAGE = 0;
				}

				// ポップアップウィンドウ表示
				StageActivity.mPop = 1;
				Intent mIntent = new Intent(WinActivity.this, StagePopUpActivity.class);
				// Request code 0 is the one onActivityResult answers by finishing.
				startActivityForResult(mIntent, 0);
				overridePendingTransition(R.anim.fade_in, 0);

			}
		});

		// 次へボタン
        ImageView nextButton = ((ImageView)findViewById(R.id.win_next_button));
		Util.setImageSize(this, nextButton, 150, 70);
		nextButton.setOnTouchListener(new ImageView.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		            case MotionEvent.ACTION_DOWN:
		                v.setBackgroundResource(R.drawable.next_button_on);
		                break;
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_CANCEL:
		            	v.setBackgroundResource(R.drawable.next_button_off);
		                break;
		        }
				return false;
			}
		});
		nextButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();

				// ステージ番号をセット
				Util.STAGE_NO = mStageNo + 1;
				// The stage after index 44 goes to the ending instead of the popup, and this
				// branch does not finish the win screen.
				if( Util.STAGE_NO == 45 ){
					startEnding();
				}else{
					int stage_cnt = PrefDAO.getStageCount(WinActivity.this);
					if( (Util.STAGE_NO+1) == stage_cnt ){
						Util.NEW_STAGE = 1;
					}else{
						Util.NEW_STAGE = 0;
					}

					// ポップアップウィンドウ表示
					StageActivity.mPop = 1;
					Intent mIntent = new Intent(WinActivity.this, StagePopUpActivity.class);
					startActivityForResult(mIntent, 0);
					overridePendingTransition(R.anim.fade_in, 0);
				}
				
			}
		});

		//広告
		String base_img = getResources().getString(R.string.ad_img);
		String base_url = getResources().getString(R.string.ad_url);
		// 広告のURLを設定
		for( int j = 1; j <= 3; j++ ){
			String img_node = base_img + String.valueOf(j) + ".png";
			// Declared final so each icon's listener keeps its own URL.
			final String url_node = base_url + String.valueOf(j) + ".html";
			int ad_id = Util.getId(this, "ad_icon_"+String.valueOf(j), "id");
			Util.setImageSize(this, ad_id, 90, 90);
			UrlImageView urlImageView = (UrlImageView)findViewById(ad_id);
			urlImageView.setImageUrl(img_node);
			urlImageView.setOnClickListener(new UrlImageView.OnClickListener() {
				public void onClick(View v) {
					Uri uri = Uri.parse(url_node);
					// ACTION_VIEW hands the URL to whichever app handles it.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}
			});
		}
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.ad_home, 640);

    }

    /******************************************************************
     * onStart
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /******************************************************************
     * onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /******************************************************************
     * onDestroy
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Win:onDestroy");
        release();
    }

    /******************************************************************
	 * dispatchKeyEvent 戻るボタン制限
	 * @param e
	 * @return
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) return true;
		else return super.dispatchKeyEvent(e);
	}


    /******************************************************************
     * onActivityResult
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	// Any other result leaves the win screen open, so the player can choose again.
    	if( resultCode == RESULT_OK )
    	{
    		switch( requestCode )
    		{
    		case 0:
    			finish();
    			break;
    		}
    	}
    }

    /******************************************************************
     * レベルアップポップアップ
     */
    public void levelUpPop()
    {
        // Starts LevelUpActivity on top of this screen without finishing it.
        Intent intent = new Intent(this, LevelUpActivity.class);
        startActivity(intent);
    }

    /******************************************************************
     * エンディング
     */
    public void startEnding()
    {
        // Starts EndingActivity without finishing, so the win screen stays beneath it.
        Intent ending = new Intent(this, EndingActivity.class);
        startActivity(ending);
    }


    /******************************************************************
     * onFinish
     */
    public void onFinish()
    {
        finish();
    }

    /******************************************************************
     * リリース
     */
    private void release()
    {

    	// 広告
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.destroy();

        // 背景
        ImageView imageView = (ImageView)findViewById(R.id.bg);
        imageView.setImageBitmap(null);

        // モンスター
        imageView = (ImageView)findViewById(R.id.monster);
        imageView.setImageBitmap(null);
        // プレート
    	imageView = (ImageView)findViewById(R.id.plate);
		imageView.setImageBitmap(null);

        // Drops the surface reference so the collection below can reclaim it.
        mWinSurface = null;

        System.gc();
    }
}
