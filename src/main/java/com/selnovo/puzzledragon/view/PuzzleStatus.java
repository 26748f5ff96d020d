/*
 * Holds the position, paint and visibility flag of one status marker, and can snapshot and later
 * restore its position.
 */
package com.selnovo.puzzledragon.view;

import android.graphics.Paint;

/**
 * ステータスの変化を表すオブジェクト
 *
 */
public class PuzzleStatus {

	// ★メンバー変数★★★★★★★★★★★★★★
	// ★xy座標
	public float _px = 0;
	public float _py = 0;

	// ★ペイント
	public Paint _paint = new Paint();

	// ★消滅しているタイプ
	public int _type = 0;
	// ★表示非表示
	public int _typeVisible = 0;

	// ★デフォルト座標
	private float defaultPX = 0;
	private float defaultPY = 0;

	// ★コンストラクタ
	public PuzzleStatus() {

		// ★ペイントの設定
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);

	}

	// ★デフォルト座標取得
	public void initDefault() {

		// Must be called after the first placement; setDefault before any snapshot moves the
		// marker to (0, 0).
		defaultPX = _px;
		defaultPY = _py;
	}

	// ★デフォルト座標をセット
	public void setDefault() {

		_px = defaultPX;
		_py = defaultPY;

	}
}
