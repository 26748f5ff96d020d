/*
 * Holds a bar image with a paint, cut to the _value fraction of its width. setSrcDst sets only the
 * right edges of externally supplied source and destination Rects, and init collapses both to zero
 * width at full opacity.
 */
package com.selnovo.puzzledragon.view;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 死亡ステータスを表すオブジェクト
 *
 */
public class RecoveryView {

	// ★メンバー変数★★★★★★★★★★★★★★
	// ★xy座標
	public int _px = 0;
	public int _py = 0;

	// ★残りHP
	public float _value = 1;

	// ★ペイント
	public Paint _paint = new Paint();

	// ★コンストラクタ
	public RecoveryView() {
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);
	}

	// ★プログレスバーの設定
	// ★大きさを変更
	public Bitmap _b = null;
	public Rect _src = null;
	public Rect _dst = null;

	public void setSrcDst() {

		//★元画像
		_src.right = (int)(_b.getWidth() * _value);

		//★出力先
		_dst.right = (int)(_b.getWidth() * _value);

	}

	// ★初期化
	public void init() {

		_paint.setAlpha(255);

		// _src and _dst must already be assigned, or this throws NullPointerException.
		_src.right = 0;
		_dst.right = 0;
	}

}
