/*
 * Moves one hero sprite through its attack and intro animations, one step per setView call.
 * startAnimation(attack) scales the attack by a per-type factor and runs three phases. First the
 * hero steps up. Next the number beside it counts up to the final value while the technique image
 * shows, and a non-zero attack plays sound and starts the effect. Last the number drifts and fades
 * while the hero walks back and _animeFlg clears. startAnimation2 instead runs an intro slide
 * toward the default coordinates. The hero also hides the matching HeroPowerView and sets
 * _animeEnd, which other objects read.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;

/**
 * 自分と敵を表すオブジェクト
 *
 */
public class HeroView {

	// ★メンバー変数★★★★★★★★★★★★★★
	// ★イメージ
	public Bitmap _bitmap[] = new Bitmap[2];

	// ★ワザ
	public Bitmap _waza[] = new Bitmap[2];

	// ★xy座標
	public float _px = 0;
	public float _py = 0;

	// ★NoのXY座標
	public float _noPX = 0;
	public float _noPY = 0;

	// ★ワザのPaint
	public Paint _wazaPaint = new Paint();
	public Paint _noPaint = new Paint();

	// ★アニメーションのステータス
	public int _animeFlg = 0;
	// ★アニメーション開始
	public int _animeStart = 0;
	// ★アニメーション終了
	public int _animeEnd = 0;

	// ★ワザ表示フラグ
	public int _wazaFlg = 0;

	// ★イメージ番号
	public int _imgNo = 0;
	public int _wazaNo = 0;

	// ★攻撃力
	public int _attack = 0;

	// ★デフォルト座標
	public int _defaultPX = 0;
	public int _defaultPY = 0;

	// ★攻撃力を構成する数字画像の番号
	public ArrayList<Integer> _attackImgNos = new ArrayList<Integer>();

	// ★Noの移動量
	private float VX = 0;
	private float VY = 0;

	// ★状態を現すステータス
	private int mStatus = 0;
	// ★スケール
	private float mScale = 0;

	// ★オブジェクト
	private Bitmap [] numberBitmaps = null;
	private PuzzleSurface mPS = null;

	// ★タイプ
	private int mType = 0;

	// ★計算用
	private int WALK_SPEED = 0;
	private int FIRST_SPEED = 0;

	// ★カウント
	private int mCnt1 = 0;
	private int mCnt2 = 0;

	// ★計算用
	private int RANDOM_COUNT = 16;

	// ★コンストラクタ
	public HeroView(final Context context, final PuzzleSurface puzzlesurface, final int type) {

	    // Filtering smooths the technique and number bitmaps when they are drawn scaled.
	    _wazaPaint.setAntiAlias(true);
	    _wazaPaint.setFilterBitmap(true);

	    _noPaint.setAntiAlias(true);
	    _noPaint.setFilterBitmap(true);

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

		WALK_SPEED = (int)(12 * mScale);
		FIRST_SPEED = (int)(30 * mScale);
	}

	// ★デフォルト座標をセット
	public void setDefault() {

		_px = _defaultPX;
		_py = _defaultPY;

	}

	// ★設定
	public void setView() {

		// ★歩いている
		if (mStatus == 0) {

			// Two steps up here; the two steps down at mCnt1 25 and 26 in status 2 return the hero
			// to its starting height.
			_py -= WALK_SPEED;
			mCnt1++;
			if (mCnt1 == 2) {
				mCnt1 = 0;

				_imgNo = 1;
				_wazaNo = 0;
				_wazaFlg = 1;
				mStatus = 1;

			}
		} else//
		// ★アニメーション
		if (mStatus == 1) {

			// ★攻撃力のセット
			setAttackNo();
			mCnt1++;
			// setAttackNo counts for 16 calls and shows the exact value on the 17th, so the status
			// ends on the frame the real number appears.
			if (mCnt1 == RANDOM_COUNT + 1) {

				mPS.mHPV[mType]._show = 0;

				// A zero attack skips the sound and effect and keeps technique image 0.
				if (_attack != 0) {
					Sound.attack.play();
					// ★エフェクト開始
					mPS.mEV.startAnimation();
					_wazaNo = 1;
				}

				mCnt1 = 0;
				mCnt2 = 0;
				mStatus = 2;

				// ★アニメーション終了時
				_animeEnd = 1;
			}
		} else//
		// ★アニメーション
		if (mStatus == 2) {

			// ★NoのXY座標を動かす
			moveNo();

			mCnt1++;

			// ★ワザのフェードアウト
			if (mCnt1 <= 20) {

				// Alpha falls from 228 at frame 1 to 0 at frame 20, where the technique is also
				// hidden.
				_wazaPaint.setAlpha((20 - mCnt1) * 12);
			}

			if (mCnt1 == 20) {
				_wazaFlg = 0;
			}

			// ★Noのフェードアウト
			if (mCnt1 > 20) {
				// Number alpha steps 204, 153, 102, 51, 0 over frames 21–25.
				_noPaint.setAlpha((5 - (mCnt1 - 20)) * 51);
			}

			// ★元の位置へ戻る
			if (mCnt1 >= 25) {
				_imgNo = 0;
				_py += WALK_SPEED;
			}

			// ★リソースの解放
			if (mCnt1 == 26) {
				// By frame 26 the hero is back at its starting height; clearing _animeFlg ends the
				// attack sequence.
				_attackImgNos.clear();
				_animeFlg = 0;
			}
		} else//
		// ★初回アニメーション
		if (mStatus == 9) {
			// ★初回アニメーションのフラグを確認
			if (mPS.mFirstAnimation == 1) {

				// Even types slide right and odd types slide left, each snapping to _defaultPX
				// when the next step would reach or pass it; from x 0 toward 100 at speed 30 the
				// path is 30, 60, 90, 100.
				switch (mType) {
				case 0:
				case 2:
				case 4:
					// ★右へ移動
					if (_px + FIRST_SPEED < _defaultPX) {
						_px += FIRST_SPEED;
					} else {
						_px = _defaultPX;
						_animeFlg = 0;
					}
					break;

				case 1:
				case 3:
				case 5:
					// ★左へ移動
					if (_px - FIRST_SPEED > _defaultPX) {
						_px -= FIRST_SPEED;
					} else {
						_px = _defaultPX;
						_animeFlg = 0;
					}
					break;
				}
			} else {
				// ★終了させる
				_animeFlg = 0;
			}
		}
	}

	// ★攻撃力の表示番号をセットする
	private void setAttackNo() {
		if (mCnt2 == RANDOM_COUNT) {
			// ★攻撃力を数字画像に割り当て
			_attackImgNos = mPS.getDigitArray(_attack);
		} else {

			// Attacks of zero or less always display 0 during the count-up.
			if(_attack > 0){

				int attack = _attack - (RANDOM_COUNT - mCnt2);
				if (attack < 0) {
					attack = 0;
				}
				// ★攻撃力を数字画像に割り当て
				_attackImgNos = mPS.getDigitArray(attack);
			}else{
				// ★攻撃力を数字画像に割り当て
				_attackImgNos = mPS.getDigitArray(0);
			}

			mCnt2++;
		}

		// ★XY座標設定
		if (mCnt1 == 0) {
			setXY();
		}
	}

	// ★NoのXY座標を動かす
	private void moveNo() {
		_noPX = _noPX + VX;
		_noPY = _noPY + VY;
	}

	// ★XY座標設定
	private void setXY() {

		int	w = 0;
		for (int i = 0; i < _attackImgNos.size(); i++) {
			// Total pixel width of the digits shown on this frame.
			w = w + numberBitmaps[_attackImgNos.get(i)].getWidth();
		}

		float ex = 0;
		float ey = 0;

		// Each type sets its own offset and drift direction; type 5 matches no case, so its
		// offsets are 0 and VX/VY keep their previous values.
		switch (mType) {
		case 0:
			ex = 0 * mScale;
			ey = 130 * mScale;
			VX = -1.5f*mScale;
			VY = 1.5f*mScale;
			break;
		case 1:
			ex = 30 * mScale;
			ey = 115 * mScale;
			VX = +1.5f*mScale;
			VY = 1.5f*mScale;
			break;

		case 2:
			ex = 0 * mScale;
			ey = 70 * mScale;
			VX = -1.5f*mScale;
			VY = -1.5f*mScale;
			break;
		case 3:
			ex = 30 * mScale;
			ey = 85 * mScale;
			VX = 1.5f*mScale;
			VY = -1.5f*mScale;
			break;
		case 4:
			ex = -30*mScale;
			ey = 100 * mScale;
			VX = -1.5f*mScale;
			VY = 0.0f*mScale;
			break;
		}

		// ★画面中央を基準に配置
		_noPX = ((mPS.getWidth() - w) / 2) + ex;
		_noPY = ey;
	}

	// ★アニメーションの初期化
	public void initAnimation() {
		_attack = 0;

		_animeStart = 0;
		_animeEnd = 0;
	}

	// ★アニメーションの開始
	public void startAnimation(final int attack) {
		// The incoming value is scaled by this type's factor and truncated to int.
		_attack = (int)(attack * Util.getTypeMultiply(mType));

		//★alpha
		_wazaPaint.setAlpha(255);
		_noPaint.setAlpha(255);

		_attackImgNos.clear();
		_imgNo = 0;
		_wazaNo = 0;
		_wazaFlg = 0;
		mCnt1 = 0;

		mStatus = 0;
		_animeFlg = 1;
	}

	// ★GO!!
	public void startAnimation2() {

		mCnt1 = 0;

		mStatus = 9;
		_animeFlg = 1;
	}
}
