/*
 * Holds the layout for a two-layer life bar. _b1 is drawn full size into _dst1, and _b2 is cut to
 * the _value fraction of its width. The caller must assign the bitmaps and all four Rects before
 * calling the setters, which only overwrite fields of those Rects.
 */
package com.selnovo.puzzledragon.view;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 *
 * 自分のライフを表すオブジェクト
 *
 */
public class ProgressBarView{

	// ★基本情報
	// ★xy座標
	public int _px = 0;
	public int _py = 0;

	// ★残りHP
	public float _value = 1;

	// ★描画
	public Bitmap _b1 = null;
	public Bitmap _b2 = null;
	public Rect _src1 = null;
	public Rect _dst1 = null;
	public Rect _src2 = null;
	public Rect _dst2 = null;

	// ★情報セット
	public void setDst1() {
		//★出力先
		_dst1.left = _px;
		_dst1.top = _py;

		_dst1.right = _b1.getWidth() + _px;
		_dst1.bottom = _b1.getHeight() + _py;
	}

	// ★情報セット
	public void setSrc2() {
		//★元画像
		_src2.right = (int)(_b1.getWidth() * _value);
	}

	public void setDst2() {
		//★出力先
		_dst2.left = _px;
		_dst2.top = _py;

		// The drawn width follows _value, so at 0 the bar collapses to a zero-width rect at _px.
		_dst2.right = (int) (_b2.getWidth() * _value) + _px;
		_dst2.bottom = _b2.getHeight() + _py;
	}

}
