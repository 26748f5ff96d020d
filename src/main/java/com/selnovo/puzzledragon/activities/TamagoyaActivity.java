/*
 * Runs the egg shop, where the player spends saved money on eggs. onCreate starts the looping shop
 * music and sizes every view against a 640x960 layout grid. It shows a random shopkeeper line,
 * wires the back button, then calls setEggs to build one row per entry in Util.mItemInfo. A buy
 * tap checks the balance and asks for confirmation in a dialog. A confirmed purchase writes the
 * new item count and money through PrefDAO and calls setEggs again to refresh the screen.
 * onDestroy calls release, which destroys the ad WebView and clears the bitmaps the rows hold.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class TamagoyaActivity extends Activity implements View.OnTouchListener {

	static public int		mSubTamagoya = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.tamagoya_layout);
		// Volume keys change the music stream, so they affect the shop loop started below.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// 音
		Sound.shop = new Sound._MP(MediaPlayer.create(this, R.raw.shop));
		Sound.shop._mp.setLooping(true);
		Sound.shop.start();

		// 画面サイズを元に、リソース画像のサイズを設定
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;
		Util.setImageSize(this, R.id.back, 640, 960);
		Util.setImageSize(this, R.id.tamagoya_scene, 640, 960);

		// 店主
		int rnd;
		Util.setImageSize(this, R.id.shopowner, 640, 180);
		String[] serif =  getResources().getStringArray(R.array.tamagoya);
		TextView serifText = (TextView)findViewById(R.id.owner_serif);
		Random r = new Random();
		// nextInt(length) gives an index from 0 to length-1; with five lines it picks 0 to 4. An
		// empty array would make nextInt throw.
		rnd = r.nextInt(serif.length);
		String str = serif[rnd];
		serifText.setText(str);
		Util.setImageSize(this, serifText, 445, 78);
		Util.setPosition(this, serifText, 176, 88);

		// 所持金
		TextView moneyText = (TextView)findViewById(R.id.tamagoya_money_text);
		Util.setImageSize(this, moneyText, 180, 60);
		Util.setPositionR(this, moneyText, 20, 19);

		// 戻るボタン
		ImageView backButton = (ImageView)findViewById(R.id.tamagoya_back_button);
		Util.setImageSize(this, backButton, 180, 70);
		backButton.setOnTouchListener(this);
		// The back key is consumed by dispatchKeyEvent, so this button is the only way out. It
		// swaps the shop music for a new looping home_stage track before finishing.
		backButton.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				Sound.button.play();
				Sound.shop.stop();
				Sound.home_stage = new Sound._MP(MediaPlayer.create(TamagoyaActivity.this, R.raw.home_stage));
				Sound.home_stage._mp.setLooping(true);
				Sound.home_stage.start();

				finish();
			}
		});

// 共通処理 ///////////////////

		setEggs();

		// 広告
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
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	/******************************************************************
	 * onPause
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/******************************************************************
	 * onStop
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	/******************************************************************
	 * onDestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// release looks views up by id, so it relies on the content view still being attached
		// here.
		release();
	}

	/******************************************************************
	 * dispatchKeyEvent 戻るボタン制限
	 * @param e
	 * @return
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Returning true swallows the hardware back key entirely.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) return true;
		else return super.dispatchKeyEvent(e);
	}

	/******************************************************************
	 * onTouch 押下中はボタンを暗くする
	 */
	@Override
	public boolean onTouch(View v, MotionEvent theEvent)
	{
		// ACTION_DOWN lays a 0x99 alpha black filter over the image, and up or cancel resets it to
		// fully transparent.
		switch (theEvent.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		        ((ImageView)v).setColorFilter(0x99000000);
		        break;
		    case MotionEvent.ACTION_UP:
		    case MotionEvent.ACTION_CANCEL:
		    	((ImageView)v).setColorFilter(0x00000000);
		        break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}


	/******************************************************************
	 * リリース
	 */
	private void release()
	{
		ImageView imageView;

		// 広告
		WebView webView = (WebView)findViewById(R.id.webview);
		webView.destroy();

		// 背景
		imageView = (ImageView)findViewById(R.id.tamagoya_scene);
		imageView.setImageBitmap(null);

		// 卵表示
		Resources resources = this.getResources();
		// The row count is the largest "number" among the items: with numbers 1, 2 and 3, rows e1
		// to e3 are cleared. An empty mItemInfo makes Collections.max throw
		// NoSuchElementException.
		ArrayList<Integer> no = new ArrayList<Integer>();
		for (int i = 0; i < Util.mItemInfo.size(); i++){
			no.add((Integer)Util.mItemInfo.get(i).get("number"));
		}
		for( int i = 0; i < Collections.max(no); i++ ){
			// Each row layout is found by the resource name "e" plus its one-based index.
			int id = resources.getIdentifier("e" + (i+1), "id", this.getPackageName());
			View pLayout = findViewById(id);
			imageView = (ImageView)pLayout.findViewById(R.id.bg);
			imageView.setImageBitmap(null);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_egg);
			imageView.setImageBitmap(null);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_egg_item);
			imageView.setImageBitmap(null);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_buy_button);
			imageView.setImageBitmap(null);
		}

		// Requests a collection once the bitmap references are dropped.
		System.gc();
	}

	/******************************************************************
	 * 卵表示
	 */
	private void setEggs()
	{
		// 卵表示
		Resources resources = this.getResources();
		ImageView imageView;
		ArrayList<Integer> no = new ArrayList<Integer>();
		for (int i = 0; i < Util.mItemInfo.size(); i++){
			no.add((Integer)Util.mItemInfo.get(i).get("number"));
		}
		// Row i reads mItemInfo.get(i), so list position i must describe the item shown in row
		// e(i+1).
		for( int i = 0; i < Collections.max(no); i++ ){
			int id = resources.getIdentifier("e" + (i+1), "id", this.getPackageName());
			View pLayout = findViewById(id);
			Util.setImageSize(this, pLayout, 640, 214);
			imageView = (ImageView)pLayout.findViewById(R.id.bg);
			Util.setImageSize(this, imageView, 640, 214);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_egg);
			Util.setImageSize(this, imageView, 180, 70);
			Util.setPositionB(this, imageView, 10, 8);
			TextView eggCountText = (TextView)pLayout.findViewById(R.id.tamagoya_egg_count);
			// Stored counts use the one-based item number (i+1), while mItemInfo uses the
			// zero-based index i.
			eggCountText.setText(String.valueOf(PrefDAO.getItemCount(this, i+1)));
			Util.setImageSize(this, eggCountText, 100, 50);
			Util.setPositionB(this, eggCountText, 24, 6);
			// The item drawable is decoded again on every call, including the refresh after each
			// purchase.
			int img_id = resources.getIdentifier("item" + (i+1), "drawable", this.getPackageName());
			Bitmap bitmapImage = BitmapFactory.decodeResource(resources, img_id);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_egg_item);
			imageView.setImageBitmap(bitmapImage);
			Util.setImageSize(this, imageView, 180, 180);
			Util.setPosition(this, imageView, 8, 10);

			TextView priceText = (TextView)pLayout.findViewById(R.id.tamagoya_egg_price);
			priceText.setText((Integer)Util.mItemInfo.get(i).get("price") + "G");
			Util.setImageSize(this, priceText, 200, 60);
			Util.setPositionR(this, priceText, 28, 23);
			TextView nameText = (TextView)pLayout.findViewById(R.id.tamagoya_egg_name);
			nameText.setText((String)Util.mItemInfo.get(i).get("name"));
			nameText.getPaint().setUnderlineText(true);
			Util.setPosition(this, nameText, 200, 22);
			Util.setImageSize(this, nameText, 226, 50);
			TextView descText = (TextView)pLayout.findViewById(R.id.tamagoya_egg_desc);
			descText.setText((String)Util.mItemInfo.get(i).get("desc"));
			Util.setImageSize(this, descText, 270, 180);
			Util.setPosition(this, descText, 200, 78);
			imageView = (ImageView)pLayout.findViewById(R.id.tamagoya_buy_button);
			Util.setImageSize(this, imageView, 150, 120);
			Util.setPositionR(this, imageView, 12, 80);
			// The tag carries the row index into the click handler, which is shared by every row.
			imageView.setTag(i);
			imageView.setOnClickListener(new ImageView.OnClickListener() {
				public void onClick(View v) {
					Sound.button.play();

					// This local shadows the outer list named no; here it is the row index.
					final int no = (Integer)v.getTag();
					final int price = (Integer)Util.mItemInfo.get(no).get("price");
					final int money = PrefDAO.getMoney(TamagoyaActivity.this);
					// An exact balance is allowed: with money 100 and price 100, money2 is 0 and
					// the dialog opens.
					int money2 = money - price;
					if( money2 < 0 ){
						Toast.makeText(TamagoyaActivity.this, "所持金不足。", Toast.LENGTH_SHORT).show();
					}else{
						AlertDialog.Builder alertDlg = new AlertDialog.Builder(TamagoyaActivity.this);
						alertDlg.setMessage((String)Util.mItemInfo.get(no).get("name") + price + "G确认要购买吗？");
						alertDlg.setPositiveButton(
								"购买",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Toast.makeText(TamagoyaActivity.this, "已购买！", Toast.LENGTH_LONG).show();
										Sound.buy.play();
										// The count is read back and incremented, so a first
										// purchase turns 0 into 1.
										PrefDAO.setItemCount(TamagoyaActivity.this, no+1, PrefDAO.getItemCount(TamagoyaActivity.this, no+1)+1);
										// The balance is computed from the money read when the
										// button was tapped: with 500 and a price of 120, it
										// stores 380.
										PrefDAO.setMoney(TamagoyaActivity.this, money - price);

										// Re-running setEggs redraws the counts and money, and it
										// also re-applies sizes and click listeners on every row.
										setEggs();
									}
								});
						// A null listener means "返回" only dismisses the dialog.
						alertDlg.setNegativeButton(
								"返回",
								null);
						// The created dialog is discarded; show() builds and displays its own.
						alertDlg.create();
						alertDlg.show();
					}
				}
			});
		}

		// Money is read from PrefDAO each time, so after a purchase the label shows the stored
		// balance.
		TextView moneyText = (TextView)findViewById(R.id.tamagoya_money_text);
		moneyText.setText(PrefDAO.getMoney(this) + " G");
	}
}
