/*
 * Animates a coloured attack number over one hero. startAnimation takes the next queued value from
 * _attackNos, places the number near the hero's bottom edge and sets _show. setView is then called
 * once per frame and steps a state machine: states 0–1 bounce the number while its digits count
 * up, and state 2 waits for the surface's mDarklyEnd flag. States 3–4 apply each entry of
 * mComboNos in turn with another bounce, and state 5 pauses before handing the final _attack to
 * the matching HeroView, or, for type 5, only setting that hero's _animeEnd.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;

/**
 * 自分と敵の攻撃力を表すオブジェクト
 *
 */
public class HeroPowerView {

	// ★★★メンバー変数★★★★★★★★★★★★★★
	// ★xy座標
	public float _px = 0;
	public float _py = 0;

	// ★攻撃力表示・非表示
	public int _show = 0;

	// ★攻撃力
	public int _attack = 0;

	// ★攻撃力（複数計算時用）
	public ArrayList<Integer> _attackNos = new ArrayList<Integer>();

	// ★攻撃力を構成する数字画像の番号
	public ArrayList<Integer> _attackImgNos = new ArrayList<Integer>();

	// ★攻撃回数（敵キャラ複数表示時用）
	public int mAttackCnt = 0;

    // ★状態を現すステータス
    private int mStatus = 0;
    // ★スケール
    private float mScale = 0;

    // ★カウント
    private int mCnt1 = 0;
    private int mCnt2 = 0;
    private int mCnt3 = 0;

    // ★オブジェクト
    private Bitmap [] numberBitmaps = null;
    private PuzzleSurface mPS = null;

    // ★タイプ
    private int mType = 0;

    // ★計算用
    private int RANDOM_COUNT = 14;
	private int SPEED = 8;

	// ★コンストラクタ
	public HeroPowerView(final Context context, final PuzzleSurface puzzlesurface, final int type) {
		// Types 0–5 each pick a digit bitmap set; any other type leaves numberBitmaps null, and
		// setX would then fail.
		switch (type) {
		case 0:
			numberBitmaps = puzzlesurface.mRedNos;
			break;
		case 1:
			numberBitmaps = puzzlesurface.mBlueNos;
			break;
		case 2:
			numberBitmaps = puzzlesurface.mGreenNos;
			break;
		case 3:
			numberBitmaps = puzzlesurface.mYellowNos;
			break;
		case 4:
			numberBitmaps = puzzlesurface.mPurpleNos;
			break;
		case 5:
			numberBitmaps = puzzlesurface.mPinkNos;
			break;
		}

		mPS = puzzlesurface;
		mType = type;

		// ★スケール値
		mScale = Util.getScaleSize(context);

		// Truncated after scaling, e.g. a scale of 1.5 gives 12.
		SPEED = (int) (SPEED * mScale);
	}

	// ★設定
	public void setView() {
		// ★アニメーション
		if (mStatus == 0) {
			// ★攻撃力のセット
			setAttackNo();

			// Six frames up at 2*SPEED, then twelve frames down at SPEED in state 1, so each
			// bounce ends where it started.
			_py -= 2 * SPEED;
			mCnt1 ++;
			// mCnt1 restarts at 0 for the next state; setAttackNo repositions the digits only on a
			// state's first frame.
			if (mCnt1 == 6) {
				mCnt1 = 0;
				mStatus = 1;
			}

		} else//
		// ★アニメーション
		if (mStatus == 1) {
			// ★攻撃力のセット
			setAttackNo();

			_py += SPEED;
			mCnt1 ++;
			if (mCnt1 == 12) {
				mCnt1 = 0;
				// Resetting mCnt2 makes the next bounce count its digits up again from _attack-14.
				mCnt2 = 0;
				mStatus = 2;
			}
		} else//
		// ★待機
		if (mStatus == 2) {
			// ★次の関数まで待機
			if (mPS.mDarklyEnd == 1) {
				// The counter only advances while the surface reports mDarklyEnd == 1, so the wait
				// can last any number of frames.
				mCnt1 ++;

				if (mCnt1 == 8) {
					// mCnt1 is left at 8 on the empty path, so state 5 reaches its count of 10
					// after two more frames.
					if (mPS.mComboNos.size() > 0) {
						Sound.charge.play();

						mCnt1 = 0;
						mStatus = 3;

						// ★攻撃力の計算
						float tmp = _attack;
						// Multiplies by the first combo entry and truncates; an entry of 2 turns
						// 100 into 200.
						_attack = (int) (tmp * mPS.mComboNos.get(mCnt3));

					}else{
						mStatus = 5;
					}
				}
			}
		} else//
		// ★アニメーション
		if (mStatus == 3) {
			// ★攻撃力のセット
			setAttackNo();

			_py -= 2 * SPEED;
			mCnt1 ++;
			if (mCnt1 == 6) {
				mCnt1 = 0;
				mStatus = 4;
			}
		} else//
		// ★アニメーション
		if (mStatus == 4) {
			// ★攻撃力のセット
			setAttackNo();

			_py += SPEED;
			mCnt1 ++;
			if (mCnt1 == 12) {
				mCnt1 = 0;
				mCnt2 = 0;

				// Multipliers compound: entries [2, 3] take 100 to 200, then 600, with one bounce
				// per entry.
				if (mCnt3 == mPS.mComboNos.size()-1) {
					mStatus = 5;
				}else{
					mCnt3 ++;

					mStatus = 3;

					// ★攻撃力の計算
					float tmp = _attack;
					_attack = (int) (tmp * mPS.mComboNos.get(mCnt3));
				}

			}
		} else//
		// ★待機
		if (mStatus == 5) {
			mCnt1 ++;

			if (mCnt1 == 10) {
				mCnt1 = 0;
				mCnt2 = 0;
				mCnt3 = 0;

				mStatus = 6;

				if(mType != 5){
					// Types 0–4 pass the fully multiplied value to their hero's attack animation.
					mPS.mHero[mType].startAnimation(_attack);
				}else{
					mPS.mHero[5]._animeEnd = 1;
				}
			}
		}
	}

	// ★攻撃力の表示番号をセットする
	private void setAttackNo() {

		int attack = 0;

		// Shows _attack-14, _attack-13, … over 14 calls, then the exact value, producing a
		// count-up within each 18-frame bounce.
		if (mCnt2 == RANDOM_COUNT) {
			attack = _attack;
		} else {
			attack = _attack - (RANDOM_COUNT - mCnt2);
			mCnt2++;
		}

		// Small attacks would give negative display values during the count-up, so these are shown
		// as 0.
		if (attack < 0) {
			attack = 0;
		}

		// ★攻撃力を数字画像に割り当て
		_attackImgNos = mPS.getDigitArray(attack);

		// ★X座標設定
		if (mCnt1 == 0) {
			setX();
		}
	}

	// ★X座標設定
	private void setX() {

		int w = 0;
		for (int i = 0; i < _attackImgNos.size(); i++) {
			// Total pixel width of the digits currently shown.
			w = w + numberBitmaps[_attackImgNos.get(i)].getWidth();
		}

		// ★タイプごとの補正値
		float ex = 0;
		switch (mType) {
		case 0:
			ex = -10*mScale;
			break;
			case 1:
			ex = 8*mScale;
			break;
			case 2:
			ex = -10*mScale;
			break;
			case 3:
			ex = 6*mScale;
			break;
			case 4:
			ex = -5*mScale;
			break;
			case 5:
			ex = -8*mScale;
			break;
		}

		// Centres the digits over the hero's first image, using integer halving, then shifts by
		// the per-type offset; a 120-wide hero with 45 px of digits gives 37 + hero x + ex.
		_px = ((mPS.mHero[mType]._bitmap[0].getWidth() - w) / 2) + mPS.mHero[mType]._px + ex;
	}

	// ★アニメーションの初期化
	public void initAnimation() {
		_attackNos.clear();
		_attack = 0;
		mAttackCnt = 0;
	}

	// ★アニメーションの開始
	public void startAnimation() {
		// ★プレイヤーのステータス決定
		_attack = _attackNos.get(mAttackCnt);
		// Bottom-aligns the digits inside the hero image, 10 scaled pixels above its lower edge.
		_py = mPS.mHero[mType]._py + mPS.mHero[mType]._bitmap[0].getHeight() - numberBitmaps[0].getHeight() - 10 * mScale;

		mAttackCnt++;

		mCnt1 = 0;
		mCnt2 = 0;
		mCnt3 = 0;

		mStatus = 0;
		_show = 1;
	}

}
