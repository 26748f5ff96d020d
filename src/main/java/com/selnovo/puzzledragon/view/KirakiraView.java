/*
 * A sparkle that flies in a straight line, at a constant scaled speed, from its start point toward
 * a point offset from the hero of the given type. setView moves it once per call. When it reaches
 * or passes the goal's height, setView sets _end and starts that type's HeroPowerView animation.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Paint;

import com.fenvilix.lib.Util;

/**
 * 攻撃力表示へ向かうキラキラを表すオブジェクト
 *
 */
public class KirakiraView {

	// ★メンバー変数★★★★★★★★★★★★★★
	// ★xy座標
	public float _PX = 0;
	public float _PY = 0;
	// ★ペイント
	public Paint _paint = new Paint();
	// ★アニメーション終了
	public int _end = 0;
	// ★状態を現すステータス
	private int mStatus = 0;
	// ★スケール
	private float mScale = 0;
	// ★速度
	private float SPEED = 34;
	// ★移動量
	private double VX = 0;
	private double VY = 0;
	// ★目標地点
	private float mGoalX = 0;
	private float mGoalY = 0;
	// ★タイプ
	private int mType = 0;

	// ★オブジェクト
	private PuzzleSurface mPS;

	// ★コンストラクタ
	public KirakiraView(final Context context, final PuzzleSurface puzzlesurface, final int type, final float px, final float py) {

		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);

		mPS = puzzlesurface;
		mType = type;

		// ★スケール値
		mScale = Util.getScaleSize(context);
		SPEED = SPEED * mScale;

		// ★開始座標
		_PX = px;
		_PY = py;

		// ★目標地点のセット
		mGoalX = mPS.mHero[type]._px + (30*mScale);
		mGoalY = mPS.mHero[type]._py + (60*mScale);

		// ★進行方向
		getGoalXY();
	}

	// ★設定
	public void setView() {

		// ★アニメーション
		if (mStatus == 0) {

			// ★XY座標を変更
			_PX = (float)(_PX + VX);
			_PY = (float)(_PY + VY);

			// Arrival is tested on Y alone, assuming the sparkle travels upward; a start at or
			// above the goal ends on the first call.
			if (_PY <= mGoalY) {
				// ★エフェクト開始
				_end = 1;
				mPS.mHPV[mType].startAnimation();
			}
		}
	}

	// ★目標座標の進行方向を設定
	private void getGoalXY() {

		double lx = mGoalX - _PX;
		double ly = mGoalY - _PY;

		// ★角度
		double angle = Math.atan2(ly, lx);
		double degree = angle  * 180 / Math.PI;

		// The degree conversion cancels out, so velocity is SPEED times the unit direction; a goal
		// straight above gives VX 0 and VY -SPEED.
		VX = SPEED * Math.cos(degree * Math.PI / 180);
		VY = SPEED * Math.sin(degree * Math.PI / 180);
	}
}
