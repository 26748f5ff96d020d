/*
 * Drives the enemy sprite's animations one frame per setView call. The startAnimation methods
 * reset the counters, choose mStatus and set _animeFlg to 1. The states set _animeFlg back to 0
 * when they finish. State 0 shakes the enemy and state 1 flashes it dark, then hands over to state
 * 2. State 2 shakes the heroes and calls attackEnemy. State 9 is the opening scale-in, which also
 * triggers each hero and reveals puzzle pieces. State 10 is the defeat fade, which ends in
 * BattleActivity.win(). The class writes hero positions and piece alpha directly on the shared
 * PuzzleSurface.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.activities.BattleActivity;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Collections;

public class EnemyView {

	public Bitmap _bitmap = null;
	public float _px = 0;
	public float _py = 0;
	public Paint _paint = new Paint();
	public Matrix _mx = new Matrix();
	public int _animeFlg = 0;

	private Context mContext = null;
	private int mStatus = 0;
	private float mScale = 0;
	/**
	 * Multiplied by the screen scale factor in the constructor and truncated to whole pixels.
	 */
	private int WALK_SPEED = 10;
	private int mCnt1 = 0;
	private int mCnt2 = 0;
	private int mCnt3 = 0;
	private int mSense = 0;
	/**
	 * Multiplies each colour channel by 0x44/0xff (about 27%), which darkens the sprite for the
	 * flash frames.
	 */
	private ColorFilter mCF = new LightingColorFilter(0xff444444, 0x000001);
	private ArrayList<Integer> list = new ArrayList<Integer>();

	private PuzzleSurface mPS = null;

	public EnemyView(final Context c, final PuzzleSurface ps) {
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);

		mContext = c;
		mPS = ps;
		mScale = Util.getScaleSize(c);

		WALK_SPEED = (int) (WALK_SPEED * mScale);

		// A random order of hero indices 0–5 for the opening sequence, so mHero needs at least 6
		// entries.
		for (int i = 0; i < 6; i++) {
			list.add(i);
		}
		Collections.shuffle(list);
	}

	public void setView() {
		_mx.reset();
		if (mStatus == 0) {
			// Moves left and right on alternate frames. After an even number of frames the sprite
			// is back where it started, and 8 frames give 4 shakes.
			if (mCnt2 == 0) {
				mCnt2 = 1;
				_px -= WALK_SPEED;
			} else {
				mCnt2 = 0;
				_px += WALK_SPEED;
			}
			mCnt1++;
			if (mCnt1 == 8) {
				_animeFlg = 0;
			}
		} else if (mStatus == 1) {
			// Switches the dark filter on and off each frame. The 12th frame turns it off, so the
			// sprite ends in normal colour.
			if (mCnt2 == 0) {
				mCnt2 = 1;
				_paint.setColorFilter(mCF);
			} else {
				mCnt2 = 0;
				_paint.setColorFilter(null);
			}
			mCnt1++;
			if (mCnt1 == 12) {
				mCnt1 = 0;
				mCnt2 = 0;
				mStatus = 2;
			}
		} else if (mStatus == 2) {
			// Shakes every hero the same way the enemy shakes in state 0. attackEnemy runs once,
			// on the 8th frame.
			if (mCnt2 == 0) {
				mCnt2 = 1;
				for (int i = 0; i < mPS.mHero.length; i++) {
					mPS.mHero[i]._px = mPS.mHero[i]._px - WALK_SPEED;
				}
			} else {
				mCnt2 = 0;
				for (int i = 0; i < mPS.mHero.length; i++) {
					mPS.mHero[i]._px = mPS.mHero[i]._px + WALK_SPEED;
				}
			}
			mCnt1++;
			if (mCnt1 == 8) {
				_animeFlg = 0;
				mPS.attackEnemy(mSense);
			}
		} else if (mStatus == 9) {
			if (mPS.mFirstAnimation == 1) {
				// Over frames 0–29, the scale runs from 1/30 to 1.0 and alpha from 1 to 233. After
				// that, no scale is applied and alpha stays at 233.
				if (mCnt1 < 30) {
					_paint.setAlpha((mCnt1 * 8) + 1);
					_mx.postScale(0.0333333333f * (mCnt1 + 1),
							0.0333333333f * (mCnt1 + 1),
							_bitmap.getWidth() / 2, _bitmap.getHeight() / 2);
				}

				mCnt1++;
				// From frame 25, each multiple of 6 starts one hero: frames 30, 36 … 60, in
				// shuffled order. From frame 64, one piece per frame is made fully opaque, and
				// after 30 pieces endFirstAnim is called.
				if (mCnt1 >= 25) {
					if (mCnt2 == 6) {
						if (mCnt1 >= 64) {
							mPS.mPS.get(mCnt3)._paint.setAlpha(255);
							mCnt3++;
							if (mCnt3 == 30) {
								mPS.endFirstAnim();
							}
						}
					} else {
						if (mCnt1 % 6 == 0) {
							mPS.mHero[list.get(mCnt2)].startAnimation2();
							mCnt2++;
						}
					}
				}
			} else {
				// If the surface is not in its first animation, the opening ends at once.
				_animeFlg = 0;
			}
		} else if (mStatus == 10) {

			// Alpha falls from 237 to 0 while the scale grows from about 1.004 to 1.3. On frame
			// 80, win() is called.
			_paint.setAlpha((80 - (mCnt1 + 1)) * 3);
			_mx.postScale(1 + (0.00375f * (mCnt1 + 1)), 1 + (0.00375f * (mCnt1 + 1)),
					_bitmap.getWidth() / 2, _bitmap.getHeight() / 2);

			mCnt1++;
			if (mCnt1 == 80) {
				((BattleActivity) mContext).win();
				_animeFlg = 0;
			}
		}

		_mx.postTranslate(_px, _py);
	}

	public void startAnimation() {
		mCnt1 = 0;
		mCnt2 = 0;

		mStatus = 0;
		// Centres the sprite horizontally; _py is left as it is.
		_px = (mPS.getWidth() - _bitmap.getWidth()) / 2;

		_animeFlg = 1;
	}

	public void startAnimation2(final int senseFlg) {
		// Stored for attackEnemy when state 2 finishes.
		mSense = senseFlg;
		mCnt1 = 0;
		mCnt2 = 0;

		mStatus = 1;

		_animeFlg = 1;
	}

	public void startAnimation3() {
		mCnt1 = 0;
		mCnt2 = 0;
		mCnt3 = 0;

		mStatus = 9;
		_animeFlg = 1;
	}

	public void startAnimation4() {
		// Sound.battle must already be set, because preloadAll does not create it.
		Sound.battle.stop();
		Sound.shometu = new Sound._MP(MediaPlayer.create(mContext,
				R.raw.shometu));
		Sound.shometu.start();

		mCnt1 = 0;
		mStatus = 10;
		_animeFlg = 1;
	}

	/**
	 * Ends the battle without the defeat animation. The Context must be a BattleActivity.
	 */
	public void cancelAnim() {
		((BattleActivity) mContext).win();
		_animeFlg = 0;
	}
}
