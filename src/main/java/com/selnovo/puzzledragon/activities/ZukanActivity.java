/*
 * Shows a paged monster catalogue with four cells per page, with its own looping music track.
 * onCreate sizes the fixed layout once; setValues then fills the four cells for the page in
 * mPageNo and animates them in. The back and next buttons change mPageNo and call setValues again.
 * mPush is shared by the page buttons and the cell animations: a button press sets it to 1, and
 * only an animation end listener sets it back to 0. A monster's image and name appear only when
 * the saved stage count is more than its index plus one, and tapping a revealed monster opens
 * MoreActivity.
 */
package com.selnovo.puzzledragon.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class ZukanActivity extends Activity implements OnTouchListener {
	/**
	 * Scale factor from Util.getScaleSize, used to place the animation pivot at the centre of a
	 * cell.
	 */
	private float	mScale	= 0.0f;
	/**
	 * Page-turn lock: at 0 the back and next buttons act; at 1 they are ignored until an animation
	 * in setValues clears it.
	 */
	private int		mPush	= 0;
	/**
	 * Total page count, computed once in onCreate.
	 */
	private int		mPage	= 0;

	/**
	 * One pop-in animation per cell, rebuilt on every setValues call.
	 */
	private ScaleAnimation[]	mScaleAnim	= new ScaleAnimation[4];
	/**
	 * Current page, 1-based, kept between 1 and mPage.
	 */
	private int					mPageNo		= 1;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zukan);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Starts the catalogue music looping; it keeps playing until the close button stops it.
		Sound.zukan = new Sound._MP(MediaPlayer.create(this, R.raw.zukan));
		Sound.zukan._mp.setLooping(true);
		Sound.zukan.start();

		Resources res = getResources();


		mScale = Util.getScaleSize(this);
		// four monsters per page
		mPage = Util.mEnemyInfo.size() / 4;
		if (Util.mEnemyInfo.size() % 4 != 0)
			mPage++;

		// These are static fields on Util, so the values stay set for any code that reads them
		// after this screen opens.
		Util.SUPPORTSIZEX = 640;
		Util.SUPPORTSIZEY = 960;

		Util.setImageSize(this, R.id.zukan_header, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
		Util.setImageSize(this, R.id.zukan_bg, Util.SUPPORTSIZEX, Util.SUPPORTSIZEY);
		Util.setImageSize(this, R.id.zukan_footer, Util.SUPPORTSIZEX, 86);

		TextView tv = (TextView) findViewById(R.id.z_rate);
		Util.setPositionR(this, tv, 50, 10);

		// lay out the four monster cells and hide them until setValues shows them
		for (int i = 0; i < 4; i++) {
			// Cells are found by resource name, l1 to l4, so the layout must define those ids.
			int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View view_tag = findViewById(id);
			Util.setImageSize(this, view_tag, 290, 281);

			ImageView img = (ImageView) view_tag.findViewById(R.id.zmt);
			Util.setImageSize(this, img, 290, 281);

			tv = (TextView) view_tag.findViewById(R.id.z_num);
			Util.setPosition(this, tv, 0, 1);

			img = (ImageView) view_tag.findViewById(R.id.z_monster);
			Util.setImageSize(this, img, 204, 204);

			tv = (TextView) view_tag.findViewById(R.id.z_name);
			Util.setImageSize(this, tv, 240, 40);

			// Hidden here; setValues makes the cells that hold a monster visible again just before
			// animating them.
			view_tag.setVisibility(ImageView.INVISIBLE);
		}

		Button back = (Button) findViewById(R.id.z_back);
		Util.setImageSize(this, back, 150, 70);
		Util.setPositionB(this, back, 8, 8);

		// previous page, wrapping around to the last page
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Ignored while mPush is still 1 from the last page turn.
				if (mPush == 0) {
					Sound.button.play();
					mPush = 1;
					// From page 1 this gives 0, which wraps to the last page.
					mPageNo--;
					if (mPageNo == 0)
						mPageNo = mPage;
					setValues();
				}
			}
		});

		ImageView iv = (ImageView) findViewById(R.id.z_nbf);
		Util.setImageSize(this, iv, 125, 72);
		Util.setPositionB(this, iv, 0, 7);

		tv = (TextView) findViewById(R.id.z_nb);
		// setValues overwrites this label with the current page number.
		tv.setText("1/" + mPage);
		Util.setPositionB(this, tv, 0, 18);

		Button next = (Button) findViewById(R.id.z_next);
		Util.setImageSize(this, next, 150, 70);
		Util.setPositionBR(this, next, 8, 8);

		// next page, wrapping around to the first page
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (mPush == 0) {
					Sound.button.play();
					mPush = 1;
					mPageNo++;
					// Going past the last page wraps back to page 1.
					if (mPageNo == mPage + 1)
						mPageNo = 1;
					setValues();
				}
			}
		});

		ImageView cl = (ImageView) findViewById(R.id.z_cl);
		Util.setImageSize(this, cl, 180, 70);

		// The close image gets this activity's darkening touch handler as well as its click
		// handler.
		cl.setOnTouchListener(this);

		// close: switch back to the home music and leave
		cl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				Sound.button.play();
				Sound.zukan.stop();
				// A new home music player is created each time the catalogue is closed.
				Sound.home_stage = new Sound._MP(MediaPlayer.create(ZukanActivity.this, R.raw.home_stage));
				Sound.home_stage._mp.setLooping(true);
				Sound.home_stage.start();
				finish();
			}
		});


		// Draws page 1, since mPageNo starts at 1.
		setValues();

		// The banner height keeps a 640:100 ratio to the width, which gives 100 with the 640 width
		// set above.
		Util.setImageSize(this, R.id.webview, Util.SUPPORTSIZEX, Util.SUPPORTSIZEX * 100 / 640);
		Util.setupWebView(this, R.string.ad_home, Util.SUPPORTSIZEX);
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
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		release();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Swallows the back key on both press and release, so the hardware back key never leaves
		// this screen; the close button does, and it also switches the music.
		return event.getKeyCode() == KeyEvent.KEYCODE_BACK ? true : super.dispatchKeyEvent(event);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Request code 0 is the detail screen started from a cell; when it returns RESULT_OK, this
		// screen closes too.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
	}

	public boolean onTouch(final View view, final MotionEvent event) {
		// Darkens the pressed image with a translucent black tint and clears the tint on release
		// or cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			ImageView img = (ImageView) view;
			img.setColorFilter(0x99000000);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			img = (ImageView) view;
			img.setColorFilter(0);
			break;
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}

	/**
	 * Destroys the web view and drops the bitmaps held by the screen.
	 */
	private void release() {
		WebView wv = (WebView) findViewById(R.id.webview);			wv.destroy();
		Resources res = getResources();
		// Detaching each bitmap from its view lets it be collected once nothing else refers to it;
		// System.gc below only requests a collection.
		ImageView img = (ImageView) findViewById(R.id.zukan_bg);	img.setImageBitmap(null);
		for (int i = 0; i < 4; i++) {
			int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View view_tag = findViewById(id);

			img = (ImageView) view_tag.findViewById(R.id.zmt);
			img.setImageBitmap(null);
			img = (ImageView) view_tag.findViewById(R.id.z_monster);
			img.setImageBitmap(null);
		}
		System.gc();
	}

	/**
	 * Fills the four cells of the current page and starts their pop-in animations.
	 */
	private void setValues() {
		Resources res = getResources();
		// Index of the first monster on the page: page 3 starts at (3 - 1) * 4 = 8, shown as
		// No.09.
		int monster_no = (mPageNo - 1) * 4;

		TextView tv = (TextView) findViewById(R.id.z_nb);
		tv.setText(String.valueOf(mPageNo) + "/" + mPage);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and half height, a quarter of the pixels, and RGB_565 uses 2 bytes
		// per pixel with no alpha.
		options.inSampleSize = 2;
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		for (int i = 0; i < 4; i++) {
			int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
			View view_tag = findViewById(id);

			// On the last page, cells past the end of the list skip filling and stay hidden.
			if (monster_no < Util.mEnemyInfo.size()) {
				ImageView touch_img = (ImageView) view_tag.findViewById(R.id.zmt);
				touch_img.setTag(monster_no);

				TextView no = (TextView) view_tag.findViewById(R.id.z_num);
				// Zero-padded to at least two digits: index 8 shows No.09, and index 99 shows
				// No.100.
				no.setText("No." + String.format("%1$02d", monster_no + 1));

				// monsters of cleared stages are shown, the rest stay hidden
				if (PrefDAO.getStageCount(this) - 1 > monster_no) {
					// The image resource name follows the display number, so index 4 loads
					// drawable monster05.
					int img_id = res.getIdentifier("monster" + String.format("%1$02d", (monster_no + 1)), "drawable",
							getPackageName());
					Bitmap bitmap = BitmapFactory.decodeResource(res, img_id, options);
					final ImageView img = (ImageView) view_tag.findViewById(R.id.z_monster);
					img.setImageBitmap(bitmap);
					// Clears any tint the press handler may have left on this reused view.
					img.setColorFilter(null);
					img.setVisibility(View.VISIBLE);

					View hatena = view_tag.findViewById(R.id.z_hatena);
					hatena.setVisibility(View.INVISIBLE);

					tv = (TextView) view_tag.findViewById(R.id.z_name);
					tv.setText(Util.mEnemyInfo2.get(monster_no).get("name").toString());

					// Replaces any handler left from an earlier page, so the cell overlay and the
					// monster image darken together while pressed.
					touch_img.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(final View v, final MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								img.setColorFilter(0x77000000);
								ImageView iv = (ImageView) v;
								iv.setColorFilter(0x77000000);
								break;
							case MotionEvent.ACTION_UP:
								//$FALL-THROUGH$
							case MotionEvent.ACTION_CANCEL:
								img.setColorFilter(null);
								iv = (ImageView) v;
								iv.setColorFilter(null);
								break;
							}
							return false;
						}
					});

					touch_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							Sound.button.play();

							// open the detail screen for this monster
							int no = Integer.valueOf(v.getTag().toString());
							Intent intent = new Intent(ZukanActivity.this, MoreActivity.class);
							intent.putExtra("no", no);
							intent.putExtra("name", Util.mEnemyInfo2.get(no).get("name").toString());
							startActivityForResult(intent, 0);
						}
					});

				} else {
					// Locked monster: the image is hidden, the question mark view and "???" take
					// its place, and a tap only plays the button sound.
					ImageView img = (ImageView) view_tag.findViewById(R.id.z_monster);
					img.setVisibility(View.INVISIBLE);
					View hatena = view_tag.findViewById(R.id.z_hatena);
					hatena.setVisibility(View.VISIBLE);
					tv = (TextView) view_tag.findViewById(R.id.z_name);
					tv.setText("???");
					touch_img.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(final View v, final MotionEvent event) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								ImageView iv = (ImageView) v;
								iv.setColorFilter(0x77000000);
								break;
							case MotionEvent.ACTION_UP:
								//$FALL-THROUGH$
							case MotionEvent.ACTION_CANCEL:
								iv = (ImageView) v;
								iv.setColorFilter(null);
								break;
							}
							return false;
						}
					});

					touch_img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							Sound.button.play();
						}
					});

				}
			}
			// Every cell is hidden here, including empty ones on the last page; the loop at the
			// end shows only cells that hold a monster.
			view_tag.setVisibility(ImageView.INVISIBLE);
			monster_no++;
		}

		// completion rate in percent
		int monster_cnt = PrefDAO.getStageCount(this) - 1;
		// Computed in float before truncation: with 20 monsters and 4 revealed, 100 / 20 * 4 = 20.
		int rate = (int) (100f / Util.mEnemyInfo.size() * monster_cnt);
		tv = (TextView) findViewById(R.id.z_rate);
		tv.setText(String.valueOf(rate));

		// staggered pop-in; the animation of the last cell unlocks the page buttons
		mScaleAnim[0] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[0].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[0].setDuration(220);

		mScaleAnim[0].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// The same listeners run on every page, so the unlock always comes from animation
				// index (size - 1) % 4; a remainder of 1 means the last page holds a single cell,
				// animated by index 0.
				if (Util.mEnemyInfo.size() % 4 == 1)
					mPush = 0;
			}
		});

		mScaleAnim[1] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[1].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[1].setDuration(220);
		mScaleAnim[1].setStartOffset(120);

		mScaleAnim[1].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// A remainder of 2 means the last page holds two cells, so the second animation
				// does the unlock.
				if (Util.mEnemyInfo.size() % 4 == 2)
					mPush = 0;
			}
		});

		mScaleAnim[2] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[2].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[2].setDuration(220);
		mScaleAnim[2].setStartOffset(240);

		mScaleAnim[2].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// A remainder of 3 means the last page holds three cells, so the third animation
				// does the unlock.
				if (Util.mEnemyInfo.size() % 4 == 3)
					mPush = 0;
			}
		});

		mScaleAnim[3] = new ScaleAnimation(0, 1, 0, 1, 145 * mScale, 140 * mScale);
		mScaleAnim[3].setInterpolator(new DecelerateInterpolator());
		mScaleAnim[3].setDuration(220);
		mScaleAnim[3].setStartOffset(360);

		mScaleAnim[3].setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {
			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// A remainder of 0 means every page is full, so the fourth animation does the
				// unlock; it ends at 360 + 220 = 580 ms.
				if (Util.mEnemyInfo.size() % 4 == 0)
					mPush = 0;
			}
		});

		monster_no = (mPageNo - 1) * 4;
		for (int i = 0; i < 4; i++) {
			// On the last page of 10 monsters, indexes 8 and 9 animate with offsets of 0 and 120
			// ms, and index (10 - 1) % 4 = 1 unlocks paging.
			if (monster_no < Util.mEnemyInfo.size()) {
				int id = res.getIdentifier("l" + (i + 1), "id", getPackageName());
				View view_tag = findViewById(id);
				view_tag.setVisibility(ImageView.VISIBLE);
				view_tag.startAnimation(mScaleAnim[i]);
			}
			monster_no++;
		}
	}
}
