/*
 * Shows the victory screen on a transparent surface drawn above other views. The constructor works
 * out the stage reward and how many levels it earns, then saves the new level, money and
 * experience at once, so the animation that follows only shows values already stored. A handler
 * loop started in surfaceCreated calls setView to advance the state and doDraw to paint, aiming at
 * one frame every FRAME milliseconds. After 60 idle frames the win banner slides in from the right
 * edge. The money and experience then count up over COUNT frames, the stored values are reloaded,
 * and WinActivity may show a level-up popup.
 */
package com.selnovo.puzzledragon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.activities.WinActivity;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

public class WinSurface extends SurfaceView implements SurfaceHolder.Callback {
	private Context mContext = null;
	
	private SurfaceHolder mHolder = null;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = null;
	private Canvas mCanvas = null;
	
	private float mScale = 0;
	private long mWaitTime = 0;
	
	/**
	 * Target frame length in milliseconds, which is about 25 frames per second.
	 */
	private final long FRAME = 40;
	private long mStart = 0;
	private int mCnt = 1;
	
	private ProgressBarView mPBV = new ProgressBarView();
	
	private Bitmap mWin = null;
	private float WIN_PX = 0F;	//横坐标起点
	private float WIN_PY = 0F;	//纵坐标起点
	
	/**
	 * Slide step per frame and the banner's resting x are given in design pixels until the
	 * constructor multiplies them by mScale.
	 */
	private float SPEED = 66F;
	/**
	 * Number of frames over which the reward is counted up on screen.
	 */
	private final float COUNT = 40F;
	private float POSITION = -10F;
	
	// 提升等级
	private int mWinCnt = 0;
	private int mCntUp = 0;
	
	// 文字
	private Paint paint = new Paint();  
	private int mTxtSize = 0;
	private int mTxtX1 = 0;
	private int mTxtY1 = 0;
	private int mTxtX2 = 0;
	private int mTxtY2 = 0;
	
	private int mGetMoney = 0;
	private float mMoney = 0F;
	
	// 经验
	private float mEXE = 0F;
	private float mExeNow = 0F;
	/**
	 * Experience still needed for the next level; the bar's fill fraction is (mEXE_LevelUp - mAto)
	 * / mEXE_LevelUp.
	 */
	private float mAto = 0F;
	private int mEXE_LevelUp = 0;
	private int mGetEXE = 0;
	private int mLevel = 0;
	private int mLevelUpCnt = 0;
	/**
	 * Becomes 1 once counting ends, which stops setView from counting or reloading again.
	 */
	private int mLevelUpPop = 0;
	
	private int W = 0;
	private int H = 0;
	
	public WinSurface(Context context) {
		super(context);
		
		setZOrderOnTop(true);
		
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		
		mContext = context;
		
		mScale = Util.getScaleSize(context);

		mCnt = 1;
		mWinCnt = 0;
		
		SPEED 		= SPEED * mScale;
		POSITION 	= POSITION * mScale;
		
		mLevel = PrefDAO.getLevel(context);					//获取等级
		mMoney = PrefDAO.getMoney(context);					//获取金钱
		mEXE 	= PrefDAO.getEXE(context);					//获取经验
		mExeNow = PrefDAO.getExeNow(context);
		
		// Design canvas of 640 by 860, scaled to the device.
		W = (int) (640F * mScale);
		H = (int) (860F * mScale);

		// Level thresholds are indexed by level minus one, so the entry at mLevel-1 holds the
		// experience needed to leave the current level.
		mEXE_LevelUp = (Integer) Util.mLevelInfo.get(mLevel-1).get("emp");
		mAto = mEXE_LevelUp-mExeNow;
		
		int enemyEXE = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("emp");
		int enemyMoney = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("money");
		// A first clear pays the full reward; a replay pays 70% of the experience and 25% of the
		// money, so 100 and 100 become 70 and 25.
		if (Util.NEW_STAGE == 1) {
			mGetEXE = enemyEXE;
			mGetMoney = enemyMoney;
		} else {
			mGetEXE = (int) (enemyEXE * 0.7F);
			mGetMoney = (int) (enemyMoney * 0.25F);
		}	// 获取报酬
		
		// The loop below levels up while the total reaches the current threshold, equality
		// included. With 80 stored, 50 gained and a threshold of 100, res is 130, one level is
		// saved and 30 carries over before the next threshold is read.
		int res = (int) (mExeNow + mGetEXE);				//获取最大可能值
		int level_up = mEXE_LevelUp;
		// 应该升几回级才是？
		while ((level_up-res)<=0){
			mLevelUpCnt++;
			PrefDAO.setLevel(mContext, (PrefDAO.getLevel(mContext)+1));
			
			res -= level_up;
			level_up = (Integer) Util.mLevelInfo.get(mLevel+mLevelUpCnt-1).get("emp");
		}
		
		// The reward is saved here, before any drawing, so leaving the screen early does not lose
		// it.
		PrefDAO.setMoney(context, 	(int) (mMoney+mGetMoney));		//获胜后存入
		PrefDAO.setEXE(context, 	(int) (mEXE+mGetEXE));
		PrefDAO.setExeNow(context, res);
		
		mTxtSize= (int) (28 * mScale);
		mTxtX1 	= (int) (154 * mScale);
		mTxtY1 	= (int) (690 * mScale);
		mTxtX2 	= (int) (154 * mScale);
		mTxtY2 	= (int) (728 * mScale);
		
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextSize(mTxtSize);
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		mWin = BitmapFactory.decodeResource(getResources(), R.drawable.pop_win);
		mWin = Bitmap.createScaledBitmap(mWin, (int)(mWin.getWidth()*mScale), (int)(mWin.getHeight()*mScale), true);
		
		WIN_PX = W;
		WIN_PY = 0;
		
		mPBV._b1 = BitmapFactory.decodeResource(getResources(), R.drawable.exe_frame);
		mPBV._b1 = Bitmap.createScaledBitmap(mPBV._b1, (int)(mPBV._b1.getWidth()*mScale), (int)(mPBV._b1.getHeight()*mScale), true);
		
		mPBV._b2 = BitmapFactory.decodeResource(getResources(), R.drawable.exe_fill);
		mPBV._b2 = Bitmap.createScaledBitmap(mPBV._b2, (int)(mPBV._b2.getWidth()*mScale), (int)(mPBV._b2.getHeight()*mScale), true);
		
		// Centres the bar horizontally and puts its bottom 92 scaled pixels above the canvas
		// bottom; frame and fill share this origin.
		mPBV._px = (W - mPBV._b1.getWidth())/2;
		mPBV._py = (int)(H - 92*mScale) - mPBV._b1.getHeight();
		
		mPBV._src1 = new Rect(0, 
				 				 0, 
				 				 mPBV._b1.getWidth(), 
				 				 mPBV._b1.getHeight());
		mPBV._dst1 = new Rect(mPBV._px, 
								 mPBV._py, 
				 				 mPBV._b1.getWidth() + mPBV._px,
				 				 mPBV._b1.getHeight()+ mPBV._py);
		mPBV._src2 = new Rect(0, 
								 0, 
				 				 mPBV._b2.getWidth(), 
				 				 mPBV._b2.getHeight());
		mPBV._dst2 = new Rect(mPBV._px, 
								 mPBV._py, 
				 				 mPBV._b2.getWidth()+ mPBV._px, 
				 				 mPBV._b2.getHeight()+ mPBV._py);
		
		mPBV._value = (mEXE_LevelUp-mAto) / mEXE_LevelUp;
		mPBV.setSrc2();
		mPBV.setDst2();
		
		mRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Frame n is due n*FRAME ms after the first run: at frame 3 with 100 ms
					// elapsed the next post waits 20 ms, and when running late it reposts at once.
					if (mStart == 0) mStart = System.currentTimeMillis();
					mWaitTime = mCnt*FRAME - (System.currentTimeMillis()-mStart);
					setView();
					
					// lockCanvas returns null when no surface is available. The resulting
					// NullPointerException is caught below, which ends the loop and calls
					// onFinish, so the context must be a WinActivity.
					mCanvas = mHolder.lockCanvas();
					// Clears to transparent because the surface is translucent and drawn on top.
					mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					doDraw();
					
					mHolder.unlockCanvasAndPost(mCanvas);
					
					mCnt++;
					
					if (mWaitTime > 0) {
						mHandler.postDelayed(this, mWaitTime);
					} else {
						mHandler.postDelayed(this, 0);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
					
					// 闯关完毕!
					((WinActivity) mContext).onFinish();
				}
			}
		};
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Restarts the pacing clock each time the surface appears.
		mStart = 0;
		mCnt = 1;
		mHandler.postDelayed(mRunnable, 0);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop so no further frame is posted after the surface is gone.
		mHandler.removeCallbacks(mRunnable);
	}

	/**
	 * While the banner waits off-screen at x = W, each frame adds one to mWinCnt until it reaches
	 * 60.
	 */
	private void setView() {
		// 等待计数满后横向滑入
		if (mWinCnt == 60 && WIN_PX != POSITION) {
			// Moves the banner SPEED per frame and clamps it to POSITION. At scale 1 it goes 640,
			// 574, down to 46, then snaps to -10 and plays the charge sound.
			if ((WIN_PX - SPEED) > POSITION) {
				WIN_PX -= SPEED;
				
				if (WIN_PX == POSITION) Sound.charge.play();
			} else {
				WIN_PX = POSITION;
				Sound.charge.play();
			}
		} else {
			if (WIN_PX != POSITION) mWinCnt++;
		}
		
		// Each of the COUNT frames adds one fortieth of the reward. A rollover past the threshold
		// subtracts the threshold and reads the next one, indexed by mLevel before it is
		// incremented.
		if (WIN_PX == POSITION && mLevelUpPop == 0) {
			if (mCntUp < COUNT) {
				mCntUp++;
				
				mMoney += mGetMoney/COUNT;
				mExeNow += mGetEXE/COUNT;
				mEXE += mGetEXE/COUNT;
				mAto = mEXE_LevelUp-mExeNow;
				
				if (mAto <= 0) {
					mExeNow -= mEXE_LevelUp;
					mEXE_LevelUp = (Integer) Util.mLevelInfo.get(mLevel++).get("emp");
					mAto = mEXE_LevelUp-mExeNow;
				}
				
				mPBV._value = (float)(mEXE_LevelUp-Math.round(mAto)) / mEXE_LevelUp;
				mPBV.setSrc2();
				mPBV.setDst2();
			} else if (mCntUp == COUNT){
				mMoney = PrefDAO.getMoney(mContext);					//获取金钱
				mExeNow = PrefDAO.getExeNow(mContext);
				mEXE = PrefDAO.getEXE(mContext);						//获取经验
				mAto = mEXE_LevelUp-mExeNow;
				mPBV._value = (mEXE_LevelUp-mAto) / mEXE_LevelUp;
				mPBV.setSrc2();
				mPBV.setDst2();
				
				mLevelUpPop = 1;
				//等级提升
				if (mLevelUpCnt>0) {
					((WinActivity) mContext).levelUpPop();
				}
			}
		}
	}
	
	private void doDraw() {
		mCanvas.drawBitmap(mWin, WIN_PX, WIN_PY, null);
		
		// Shows total experience and the remaining amount truncated to an integer.
		mCanvas.drawText(Math.round(mEXE)+"EXE (剩余"+(int)mAto+"达到下一等级)", mTxtX1, mTxtY1, paint); 
		mCanvas.drawText(Math.round(mMoney)+"G", mTxtX2, mTxtY2, paint); 
		
		// draw progress
		mCanvas.drawBitmap(mPBV._b1, mPBV._src1, mPBV._dst1, null);
		// Draws the frame first, then the fill, cropped by the src2 and dst2 rectangles last set
		// after _value changed.
		mCanvas.drawBitmap(mPBV._b2, mPBV._src2, mPBV._dst2, null);
	}
}
