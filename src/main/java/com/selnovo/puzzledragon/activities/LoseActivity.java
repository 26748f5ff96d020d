/*
 * Shows the defeat screen for the stage in Util.STAGE_NO and plays the lose track. The home and
 * field buttons restart the looping home music and jump back with CLEAR_TOP. The retry and next
 * buttons set the global stage fields and open StagePopUpActivity for a result. The stage is
 * captured once at creation, and StageActivity.mPop marks that the popup, not the user, is
 * stopping this screen, so onStop leaves it alive. A RESULT_OK from the popup ends this screen,
 * and onDestroy frees the WebView and images.
 */
package com.selnovo.puzzledragon.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;
import com.fenvilix.lib.img.UrlImageView;

public class LoseActivity extends Activity {

	/**
	 * Stage number copied from the global Util.STAGE_NO in onCreate, so the buttons keep using
	 * this screen's stage even if the global changes later.
	 */
	private int mStageNo = 0;

	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lose);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//ステージ数を取得
		mStageNo = Util.STAGE_NO;

		//音楽の制御
		Sound.lose = new Sound._MP(MediaPlayer.create(this,R.raw.lose));
		Sound.lose.start();
		Sound.lose.setAfterWinLoseListener();

		//背景
		Util.setImageSize(this, R.id.gateway_background, 640, 960);

		//背景敵
		ImageView enemy = (ImageView) findViewById(R.id.enemy_image);
		Util.setImageSize(this, enemy, 640, 960);

		//パネル
		ImageView panel = (ImageView) findViewById(R.id.lose_result);
		Util.setImageSize(this, panel, 640, 550);

		//ホームへ戻るボタン
		ImageView homeButton = (ImageView) findViewById(R.id.btn_result_home);
		Util.setImageSize(this, homeButton, 150, 70);
		// Each button swaps its background to the pushed drawable on press and back on release or
		// cancel. Returning false leaves the click to its click listener.
		homeButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.btn_fail_home_pushed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.btn_fail_home);
					break;
				}
				return false;
			}
		});
		homeButton.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Sound.button.play();
								Sound.lose.stop();
								Sound.aflter.stop();
								// A new looping home_stage player is created and started after the
								// lose and aflter players are stopped. FLAG_ACTIVITY_CLEAR_TOP
								// then removes any activities above an existing MainActivity in
								// the task.
								Sound.home_stage =
										new Sound._MP(MediaPlayer.create(LoseActivity.this,R.raw.home_stage));
								Sound.home_stage._mp.setLooping(true);
								Sound.home_stage.start();

								Intent i = new Intent(LoseActivity.this,MainActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
						});

		//フィールドへ戻るボタン
		ImageView stageButton = (ImageView) findViewById(R.id.btn_result_field);
		Util.setImageSize(this, stageButton, 150, 70);
		stageButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.btn_fail_field_pushed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.btn_fail_field);
					break;
				}
				return false;
			}
		});
		stageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Sound.lose.stop();
				Sound.aflter.stop();
				Sound.home_stage =
						new Sound._MP(MediaPlayer.create(LoseActivity.this,R.raw.home_stage));
				Sound.home_stage._mp.setLooping(true);
				Sound.home_stage.start();
				// Same music switch as the home button, but returns to StageActivity.
				Intent i = new Intent(LoseActivity.this,StageActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});

		//再挑戦ボタン
		ImageView retryButton = (ImageView) findViewById(R.id.btn_result_retry);
		Util.setImageSize(this, retryButton, 150, 70);
		retryButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.btn_fail_retry_pushed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.btn_fail_retry);
					break;
				}
				return false;
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				// Util.STAGE_NO is restored from mStageNo before the popup is opened. NEW_STAGE
				// becomes 1 only when this stage is the last of the saved stage count: with a
				// count of 5, stage 4 gives 4 + 1 == 5 and NEW_STAGE 1, while stage 3 gives 0.
				Util.STAGE_NO = mStageNo;
				if(Util.STAGE_NO+1 == PrefDAO.getStageCount(LoseActivity.this)){
					Util.NEW_STAGE = 1;
				}else{
					Util.NEW_STAGE = 0;
				}
				// mPop = 1 tells onStop that the coming stop is caused by the popup, so this
				// screen stays alive to receive the result.
				StageActivity.mPop = 1;
				Intent i = new Intent(LoseActivity.this,StagePopUpActivity.class);
				startActivityForResult(i,0);
				overridePendingTransition(R.anim.fade_in, 0);
			}
		});

		//次の敵ボタン
		ImageView nextButton = (ImageView) findViewById(R.id.btn_lose_next);
		Util.setImageSize(this, nextButton, 150, 70);
		nextButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.btn_pink_pushed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.drawable.btn_pink);
					break;
				}
				return false;
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				// Moves on only while the next index is below both the saved stage count and 45.
				// With a count of 5, stage 3 advances to 4 and sets NEW_STAGE 1, while stage 4
				// fails the check and shows the dialog instead.
				if(mStageNo+1 < PrefDAO.getStageCount(LoseActivity.this) && mStageNo+1 < 45){
					Util.STAGE_NO = mStageNo +1 ;
					if(Util.STAGE_NO+1 == PrefDAO.getStageCount(LoseActivity.this)){
						Util.NEW_STAGE = 1;
					}else{
						Util.NEW_STAGE = 0;
					}
					StageActivity.mPop = 1;
					Intent i = new Intent(LoseActivity.this,StagePopUpActivity.class);
					startActivityForResult(i,0);
					overridePendingTransition(R.anim.fade_in, 0);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(LoseActivity.this);
					builder.setMessage("恭喜过关!!");
					builder.setPositiveButton("确认", null);
					builder.create();
					builder.show();
				}

			}
		});


		//広告
		//画像のURL情報
		String ad_img_base = getResources().getString(R.string.ad_img);
		//ページのURL情報
		String ad_url_base = getResources().getString(R.string.ad_url);
		//広告の数
		for (int i = 1; i <= 3; i++) {
			// For i = 1 to 3 the image URL is base + i + ".png", the page URL base + i + ".html",
			// and the view is found by the resource name "ad_icon_" + i, so i = 2 uses ad_icon_2.
			// url is final, so each listener keeps its own page, which it opens with ACTION_VIEW.
			String base = ad_img_base + String.valueOf(i) +".png";
			final String url = ad_url_base + String.valueOf(i) + ".html";
			int res_id = Util.getId(this, "ad_icon_" + String.valueOf(i), "id");
			Util.setImageSize(this, res_id, 90, 90);

			UrlImageView icon = (UrlImageView) findViewById(res_id);
			//広告の画像
			icon.setImageUrl(base);

			//リンクを設定
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW ,uri);
					startActivity(intent);
				}
			});
		}



		// Web
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.webview_url, 640);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Any stop not caused by the retry or next popup finishes the screen. A popup-driven stop
		// instead clears mPop, so the next stop finishes it.
		if(StageActivity.mPop == 0){
			finish();
		}else{
			StageActivity.mPop = 0;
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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back-key event, so only the buttons leave this screen.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request code 0 matches both popup launches. Only RESULT_OK ends this screen; any other
		// result keeps it showing.
		if (resultCode == RESULT_OK && requestCode == 0) {
			// これにより、現在操作している手前のActivityが終了し、その1つ前のActivityに戻る
			finish();
		}
	}

	// メモリ解放処理
	private void release() {
		// Called from onDestroy: destroys the WebView, nulls the enemy and panel bitmaps and
		// requests a garbage collection.
		WebView w = (WebView) findViewById(R.id.webview);
		w.destroy();
		// 画像データの解放処理
		ImageView enemy = (ImageView) findViewById(R.id.enemy_image);
		enemy.setImageBitmap(null);
		ImageView panel = (ImageView) findViewById(R.id.lose_result);
		panel.setImageBitmap(null);
		System.gc();

	}

}
