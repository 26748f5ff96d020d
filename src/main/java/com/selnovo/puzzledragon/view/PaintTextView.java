/*
 * A custom view that draws one line of text twice at the same spot, first as a black 1-pixel
 * outline and then as a black fill, both in scaled 26-pixel type. The text comes either from an
 * item record's "name" entry or from any string given directly.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import com.fenvilix.lib.Util;

/**
 *
 * 装着アイテム用のテキスト
 *
 */
public class PaintTextView extends View {
	// ★Paint
	private Paint mPaint1 = new Paint();
	private Paint mPaint2 = new Paint();

	// ★描画位置
	private float PX = 0;
	private float PY = 0;

	// ★名前
	private String mName = "";

	// ★コンストラクタ
	public PaintTextView(final Context context, final AttributeSet attr) {
		super(context, attr);

		mPaint1.setAntiAlias(true);
		mPaint1.setColor(Color.BLACK);
		mPaint1.setStrokeWidth(1.0f * Util.getScaleSize(context));
		mPaint1.setTextSize(26.0f * Util.getScaleSize(context));
		mPaint1.setStyle(Style.STROKE);

		mPaint2.setAntiAlias(true);
		mPaint2.setColor(Color.BLACK);
		mPaint2.setTextSize(26.0f * Util.getScaleSize(context));
		mPaint2.setStyle(Style.FILL);

		// The baseline origin is scaled and then truncated to whole pixels.
		PX = (int) (5 * Util.getScaleSize(context));
		PY = (int) (38 * Util.getScaleSize(context));
	}

	// ★再描画
	@Override
	public void onDraw(final Canvas canvas) {
		// ★名前の設定・描画
		canvas.drawText(mName, PX, PY, mPaint1);
		canvas.drawText(mName, PX, PY, mPaint2);
	}

	// ★名前をセット
	public void setName(final int no) {
		// Looks up the item by index in Util.mItemInfo; neither setter requests a redraw, so new
		// text appears on the next draw.
		mName = (String) Util.mItemInfo.get(no).get("name");
	}

	// ★名前をセット
	public void setText(final String str) {
		mName = str;
	}

}
