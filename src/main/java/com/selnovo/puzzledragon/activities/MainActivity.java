/*
 * Builds the home screen. On creation it counts launches and may ask for a review, sets Util's 640
 * by 960 support size, lays out the logo, panels and buttons, and wires each button to its screen
 * with a sound. onResume refreshes the level stats, completion rate and money from PrefDAO
 * whenever the screen returns to the front, and stops leftover win and aflter music. One shared
 * onTouch gives all five image buttons the same pressed look. onDestroy destroys the WebView and
 * releases the shared Sound players.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;
import com.fenvilix.lib.img.UrlImageView;

public class MainActivity extends Activity implements View.OnTouchListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		//レビュー
		askReview();
		// 縦横（H/W）比
		Util.SUPPORTSIZEX = 640;
		// The support size is assigned before any Util.setImageSize or setPosition call below.
		Util.SUPPORTSIZEY = 960;
		//背景
		Util.setImageSize(this, R.id.gateway_background, 640, 960);

		//背景画像
		ImageView gateway_image = (ImageView) findViewById(R.id.gateway_image);
		Util.setImageSize(this, gateway_image, 640, 960);

		//パズドラ標識
		ImageView puzzle_logo = (ImageView) findViewById(R.id.puzzle_logo);
		Util.setImageSize(this, puzzle_logo, 640, 410);
		Util.setPosition(this, puzzle_logo, 0, 56);
		//下にあるレイアウト
		LinearLayout under_btnbar = (LinearLayout) findViewById(R.id.btn_bar_layout);
		Util.setPosition(this, under_btnbar, 0, 583);
		//「ランク」パネル
		TextView rank_panel= (TextView) findViewById(R.id.t_panel_rank);
		Util.setImageSize(this, rank_panel, 277, 60);
		Util.setPositionBR(this, rank_panel, 34, 136);
		//「所持金」パネル
		TextView moneyText = (TextView) findViewById(R.id.t_gate_money);
		Util.setImageSize(this, moneyText, 277, 60);
		Util.setPositionB(this, moneyText, 34, 136);
		//「START」ボタン
		ImageView start_button = (ImageView) findViewById(R.id.btn_game_start);
		Util.setImageSize(this, start_button, 572, 212);
		Util.setPositionB(this, start_button, 0, 10);
		// START plays its own sound and opens StageActivity without stopping home_stage, unlike
		// the egg and zukan buttons, which stop it first.
		start_button.setOnTouchListener(this);
		start_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button_start.play();

				Intent i = new Intent(MainActivity.this,StageActivity.class);
				startActivity(i);
			}
		});

		//「タマゴ屋」ボタン
		ImageView tamagoya_button = (ImageView) findViewById(R.id.btn_gate_egg);
		Util.setImageSize(this, tamagoya_button, 277, 169);
		Util.setPositionB(this, tamagoya_button, 34, 20);
		tamagoya_button.setOnTouchListener(this);
		tamagoya_button.setOnClickListener(new View.OnClickListener() {
			//onClickは画面をタップ終了時に呼ばれる
			public void onClick(View v) {
				Sound.button.play();

				Sound.home_stage.stop();

				Intent i = new Intent(MainActivity.this,TamagoyaActivity.class);
				startActivity(i);
			}
		});

		//「図鑑」ボタン
		ImageView zukan_button = (ImageView) findViewById(R.id.btn_gate_zukan);
		Util.setImageSize(this, zukan_button, 277, 169);
		Util.setPositionBR(this, zukan_button, 34, 20);
		zukan_button.setOnTouchListener(this);
		zukan_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();

				Sound.home_stage.stop();

				Intent i = new Intent(MainActivity.this,ZukanActivity.class);
				startActivity(i);
			}
		});



		//「遊び方」ボタン
		ImageView how_to_play_button= (ImageView) findViewById(R.id.btn_how_to_play);
		Util.setImageSize(this, how_to_play_button, 150, 70);
		Util.setPositionR(this, how_to_play_button, 10, 10);
		how_to_play_button.setOnTouchListener(this);
		how_to_play_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Intent i = new Intent(MainActivity.this,HowToActivity.class);
				startActivity(i);
			}
		});

		//「ヘルプ」ボタン
		ImageView help_button= (ImageView) findViewById(R.id.btn_help);
		Util.setImageSize(this, help_button, 150, 70);
		Util.setPosition(this, help_button, 10, 10);
		help_button.setOnTouchListener(this);
		help_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Intent i = new Intent(MainActivity.this,HelpActivity.class);
				i.putExtra("handle", 1);
				startActivity(i);
			}
		});

		//広告を設置
		//画像のURL情報
		String ad_img_base = getResources().getString(R.string.ad_img);
		//ページのURL情報
		String ad_url_base = getResources().getString(R.string.ad_url);
		//広告の数
		for (int i = 1; i <= 3; i++) {
			// Same three ad icons as on the defeat screen: each i from 1 to 3 builds ".png" and
			// ".html" URLs and looks up the view named "ad_icon_" + i. The final url gives each
			// listener its own page.
			String base = ad_img_base + String.valueOf(i) +".png";
			final String url = ad_url_base + String.valueOf(i) + ".html";
			int res_id = Util.getId(this, "ad_icon_" + String.valueOf(i), "id");
			Util.setImageSize(this, res_id, 90, 90);

			UrlImageView icon = (UrlImageView)findViewById(res_id);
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


		//Webview
		Util.setImageSize(this, R.id.webview, 640, 100);
		Util.setupWebView(this, R.string.webview_url, 640);
	}

	@Override
	public void onResume() {
		super.onResume();

		//ユーザーのレベル情報を取得
		int level = PrefDAO.getLevel(this);

		// Stats come from row level - 1 of Util.mLevelInfo, so level 1 reads row 0. Running in
		// onResume keeps the texts current after returning from other screens.
		TextView level_text = (TextView)findViewById(R.id.text_lv);
		level_text.setText("LV."+level);
		TextView hp_text = (TextView)findViewById(R.id.text_hp);
		hp_text.setText("HP:"+String.valueOf((Integer)Util.mLevelInfo.get(level-1).get("hp")));
		TextView attack_text = (TextView)findViewById(R.id.text_attack);
		attack_text.setText("攻击力:"+String.valueOf((Integer)Util.mLevelInfo.get(level-1).get("attack")));
		TextView defense_text = (TextView)findViewById(R.id.text_defense);
		defense_text.setText("防御力:"+String.valueOf((Integer)Util.mLevelInfo.get(level-1).get("defense")));

		//達成率を設定
		TextView achieve_rate = (TextView)findViewById(R.id.t_panel_rank);
		// Completion is (stage count - 1) / enemy count * 100, truncated to int: a saved stage
		// count of 11 with 40 enemies gives 10 / 40 * 100 = 25, shown as "达成率:25%".
		int comp = (int)(((float)PrefDAO.getStageCount(this)-1) / (float)Util.mEnemyInfo.size() * 100f);
		achieve_rate.setText("达成率:"+comp+"%");

		//所持金を設定
		TextView moneyText = (TextView) findViewById(R.id.t_gate_money);
		moneyText.setText("所持金:"+PrefDAO.getMoney(this)+"G");


		//終了した音楽を止める
		try {
			// If Sound.win is still null, the exception skips aflter.stop() as well, since both
			// calls share one try block.
			Sound.win.stop();

			Sound.aflter.stop();

		} catch (NullPointerException e) {
			// 音楽が未生成の場合は何もしない
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//Webviewの破棄
		WebView w = (WebView) findViewById(R.id.webview);
		// The WebView is destroyed and Sound.releaseAll() runs on this screen's destroy, so the
		// shared players are freed when the home screen ends.
		w.destroy();
		//音楽の破棄
		Sound.releaseAll();


		System.gc();
	}


	@Override
	   public boolean dispatchKeyEvent(KeyEvent event) {
	     // Consumes every back-key event, so back never closes the home screen.
	     if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
	         //戻るキーが押された場合に行う処理を書く
	         return true;
	     }else{
	         //戻るキー以外のキーが押された場合
	         return super.dispatchKeyEvent(event);
	     }
	   }

	/**
	 * Left empty, so results from launched screens are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Shared by all five image buttons registered with setOnTouchListener(this). It casts to
	 * ImageView, applies a color filter on press and resets to the all-zero filter on release or
	 * cancel. It returns false so the click listeners still fire.
	 */
	public boolean onTouch(View v, MotionEvent event) {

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

	private void askReview()
	{
		// Each call increments and saves the boot count. The dialog appears only when the new
		// count is 3 or more and the ask flag is still true. From a saved count of 2 with the flag
		// set, 2 + 1 < 3 is false, so the count becomes 3 and the dialog shows; from 0 the count
		// just becomes 1.
		int cnt = PrefDAO.getBootCount(this);
		boolean review = PrefDAO.getAskReview(this);

		if (cnt + 1 < 3 || !review) {
			// アプリ起動回数のインクリメントして保存する
			PrefDAO.setBootCount(this, ++cnt);
		} else {
			// ３回以上起動
			// さらに、レビューしていないなら、表示する
			PrefDAO.setBootCount(this, ++cnt);

			// このインスタンスをinner class内で参照するための変数
			final MainActivity activity = this;

			// ダイアログを表示して、レビューする／しないの設定をする
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.ask_review));
			// The negative button has no listener, so the flag stays true and the dialog returns
			// on the next launch. The neutral and positive buttons both clear the flag, and the
			// positive one also opens review_url with ACTION_VIEW.
			builder.setNegativeButton("再说", null);

			// ボタンにイベントを登録。レビューしないに該当。
			builder.setNeutralButton("以后不显示",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// フラグを更新して、以降レビューしない
					PrefDAO.setAskReview(activity, false);
				}
			});

			// ボタンにイベントを登録。レビューする
			builder.setPositiveButton("协力",
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// フラグを更新して、以降レビューしない
					PrefDAO.setAskReview(activity, false);

					// レビュー用のURLを開く
					String url = activity.getString(R.string.review_url);
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW ,uri);
					startActivity(intent);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}


}
