/*
 * Animates one combo-count popup with a frame counter. The constructor splits the combo number
 * into digits, adds up the digit bitmap widths, and centres the number across a puzzle piece's
 * width. Each setView call advances one frame and rebuilds the label and number matrices. The
 * popup shrinks over 3 frames, holds for 40, then grows and fades over 5 and sets _end to 1.
 * Separately, _viewWhite flips every third frame.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.fenvilix.lib.Util;

import java.util.ArrayList;

public class ComboView {

	public float _comboPX = 0;
	public float _comboPY = 0;
	public float _cntPX = 0;
	public float _cntPY = 0;
	public Paint _paint = new Paint();
	public int _end = 0;
	public int _viewWhite = 0;
	public Matrix _comboMx = new Matrix();
	public Matrix _cntMx = new Matrix();
	public ArrayList<Integer> _comboNo = new ArrayList<Integer>();

	private int mStatus = 0;
	private float mScale = 0;
	private int mCnt1 = 0;
	private int mCnt2 = 0;
	private int mW = 0;

	private PuzzleSurface mPS = null;

	public ComboView(final Context c, final PuzzleSurface ps, final float x,
			final float y, final int combo) {
		_paint.setAntiAlias(true);
		_paint.setFilterBitmap(true);

		mPS = ps;
		mScale = Util.getScaleSize(c);
		_comboNo = ps.getDigitArray(combo);
		mCnt1 = 0;
		mCnt2 = 0;
		// The digits index mRedNos, so each digit must be a valid index into that array.
		for (int i = 0; i < _comboNo.size(); i++) {
			mW += ps.mRedNos[_comboNo.get(i)].getWidth();
		}
		_comboPX = x;
		_comboPY = y + (int) (30f * mScale);
		// Offsets the number by half of the space left in a piece's width. For example, a piece
		// 100 wide and digits 60 wide give x + 20.
		_cntPX = x + (ps.mPuzzle[0].getWidth() - mW) / 2;
		_cntPY = y + (int) (28f * mScale);
	}

	public void setView() {
		_comboMx.reset();
		_cntMx.reset();
		// mCnt2 steps 0, 1, 2 and then resets, so _viewWhite flips once every 3 frames.
		if (mCnt2 == 2) {
			mCnt2 = 0;
			if (_viewWhite == 0) {
				_viewWhite = 1;
			} else {
				_viewWhite = 0;
			}
		} else {
			mCnt2++;
		}
		if (mStatus == 0) {
			// The scale for mCnt1 = 0, 1, 2 is 1.1, about 1.067 and about 1.033. The label pivots
			// on the bottom centre of a piece, and the number pivots on its own top centre.
			_comboMx.postScale(1 + ((3 - mCnt1) * 0.0333333333f), 1
					+ ((3 - mCnt1) * 0.0333333333f),
					mPS.mPuzzle[0].getWidth() / 2f, mPS.mPuzzle[0].getHeight());
			_cntMx.postScale(1 + ((3 - mCnt1) * 0.0333333333f), 1
					+ ((3 - mCnt1) * 0.0333333333f), mW / 2f, 0f);
			mCnt1++;
			if (mCnt1 == 3) {
				mCnt1 = 0;
				mStatus = 1;
			}
		} else if (mStatus == 1) {
			mCnt1++;
			// Draws at unscaled size for 40 frames.
			if (mCnt1 == 40) {
				mCnt1 = 0;
				mStatus = 2;
			}
		} else if (mStatus == 2) {
			// The scale grows 1.0, 1.06 … 1.24 while alpha falls 255, 204, 153, 102, 51. After the
			// fifth step, _end is set to 1.
			_comboMx.postScale(1 + (mCnt1 * 0.06f), 1 + (mCnt1 * 0.06f),
					mPS.mPuzzle[0].getWidth() / 2f, 0f);
			_cntMx.postScale(1 + (mCnt1 * 0.06f), 1 + (mCnt1 * 0.06f), mW / 2f,
					mPS.mRedNos[0].getHeight() / 2f);
			_paint.setAlpha((5 - mCnt1) * 51);
			mCnt1++;
			if (mCnt1 == 5) {
				_end = 1;
			}
		}

		// Translation comes after scaling, so each scale pivots in local coordinates before the
		// view is moved into place.
		_comboMx.postTranslate(_comboPX, _comboPY);
		_cntMx.postTranslate(_cntPX, _cntPY);
	}
}
