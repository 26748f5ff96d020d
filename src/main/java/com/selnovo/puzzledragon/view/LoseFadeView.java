/*
 * Fades a white paint from transparent to opaque over COUNT calls of setMoving, then tells the
 * owning BattleActivity that the battle is lost. The context given to the constructor must be a
 * BattleActivity, or the casts fail. cancelAnim skips the fade and reports the loss at once.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.selnovo.puzzledragon.activities.BattleActivity;
import com.selnovo.puzzledragon.db.Sound;

/**
 * 敗北時のフェードを表すオブジェクト
 *
 */
public class LoseFadeView {

	// ★メンバー変数★★★★★★★★★★★★★★
	// ★ペイント
	public Paint _paint = new Paint();
	// ★アニメーション終了
	public int _anim = 0;
	// ★状態を現すステータス
	private int mStatus = 0;

	// ★オブジェクト
	private Context mContext;

	// ★カウント
	private int mCnt1 = 0;

	// ★alpha値とフレーム数
	private int mAlpha = 0;
	private int COUNT = 100;

	// ★コンストラクタ
	public LoseFadeView(final Context context) {
		// ★ペイントの設定
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);
		_paint.setColor(Color.WHITE);
		_paint.setAlpha(0);

		mContext = context;
		mCnt1 = 0;
	}

	// ★設定
	public void setMoving() {

		// ★アニメーション
		if (mStatus == 0) {
			// ★alpha値の変更
			mAlpha = (int) (255 / (float) COUNT * (mCnt1 + 1));
			// ★alpha値
			_paint.setAlpha(mAlpha);
			mCnt1++;
			// After the loss is reported, mCnt1 passes COUNT and the test never matches again, so
			// lose() is reached once per started fade.
			if (mCnt1 == COUNT) {
				((BattleActivity) mContext).lose();
				_anim = 1;
			}
		}
	}

	// ★アニメーションの開始
	public void startAnimation() {
		// ★BGMストップ
		Sound.battle.stop();

		mCnt1 = 0;

		mStatus = 0;
		_anim = 1;
	}


	// ★アニメーションのキャンセル
	public void cancelAnim() {
		((BattleActivity) mContext).lose();
		_anim = 1;
	}
}
