/*
 * Shows the level-up screen. It switches the shared Sound players to the level-up track, reads the
 * saved level and fills the HP, attack and defense texts. Each text shows the stat's new value and
 * its gain over the previous level, both read from Util.mLevelInfo. The back key is swallowed, so
 * the OK button is the only way out. onDestroy hands off to release() to tear down the WebView and
 * bitmaps.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class LevelUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_up);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 音楽の制御
		Sound.levelup = new Sound._MP(MediaPlayer.create(this,R.raw.levelup));
		// The win player's listener is released before it is stopped. The level-up player is
		// created fresh on each visit and replaces whatever Sound.levelup held.
		Sound.win.releaseListener();
		Sound.win.stop();
		Sound.aflter.stop();
		Sound.levelup.start();
		Sound.levelup.setAfterWinLoseListener();

		//現在のレベルを取得
		int lv_new = PrefDAO.getLevel(this);

		//背景
		Util.setImageSize(this, R.id.gateway_background, 640, 960);

		//パネル
		ImageView panel = (ImageView) findViewById(R.id.levelup_panel);
		Util.setImageSize(this, panel, 640, 550);

		//OKボタン
		ImageView stageButton = (ImageView) findViewById(R.id.levelup_ok_btn);
		Util.setImageSize(this, stageButton, 300, 70);
		stageButton.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Applies a color filter on press and resets to the all-zero filter on release or
				// cancel. Returning false lets the click listener still fire.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((ImageView) v).setColorFilter(0x99000000);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((ImageView) v).setColorFilter(0x00000000);
					break;
				}
				return false;
			}
		});
		stageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				LevelUpActivity.this.finish();

			}
		});

		//「Lv」テキスト
		TextView text_lv = (TextView) findViewById(R.id.text_lv);
		text_lv.setText("Lv." + lv_new);
		Util.setImageSize(this, text_lv, 190, 54);
		Util.setPosition(this, text_lv, 218, 312);

		//「HPテキスト」
		TextView text_hp = (TextView) findViewById(R.id.text_hp);
		// Row lv_new - 1 of mLevelInfo holds the current level's stats and row lv_new - 2 the
		// previous level's, so lv_new must be at least 2. For example, hp 120 at row 4 and 100 at
		// row 3 for level 5 gives "120(+20)".
		int old = (Integer)Util.mLevelInfo.get(lv_new - 2).get("hp");
		int now = (Integer)Util.mLevelInfo.get(lv_new - 1).get("hp");
		text_hp.setText(now + "(+" + (now-old) + ")");
		Util.setImageSize(this, text_hp, 180, 54);
		Util.setPosition(this, text_hp, 275, 380);

		//「攻撃テキスト」
		TextView text_attack = (TextView) findViewById(R.id.text_attack);
		old = (Integer)Util.mLevelInfo.get(lv_new - 2).get("attack");
		now = (Integer)Util.mLevelInfo.get(lv_new - 1).get("attack");
		text_attack.setText(now + "(+" + (now-old) + ")");
		Util.setImageSize(this, text_attack, 190, 54);
		Util.setPosition(this, text_attack, 270, 450);

		//「防御テキスト」
		TextView text_defense = (TextView) findViewById(R.id.text_defense);
		int lv_old = (Integer)Util.mLevelInfo.get(lv_new - 2).get("defense");
		int lv_now = (Integer)Util.mLevelInfo.get(lv_new - 1).get("defense");
		text_defense.setText(lv_now + "(+" + (lv_now - lv_old) + ")");
		Util.setImageSize(this, text_defense , 190, 54);
		Util.setPosition(this, text_defense, 270, 520);

		// Web
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.webview_url, 640);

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

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes every back-key event, so the screen can only be left through the OK button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	// メモリ解放処理
	private void release() {
		// Runs from onDestroy: the WebView is destroyed and the panel and OK button bitmaps are
		// set to null before System.gc() is requested.
		WebView w = (WebView) findViewById(R.id.webview);
		w.destroy();
		// 画像データの解放処理
		ImageView panel = (ImageView) findViewById(R.id.levelup_panel);
		panel.setImageBitmap(null);
		ImageView okButton = (ImageView) findViewById(R.id.levelup_ok_btn);
		okButton.setImageBitmap(null);
		System.gc();

	}

}
