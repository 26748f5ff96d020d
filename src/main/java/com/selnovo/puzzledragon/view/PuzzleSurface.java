/*
 * Runs a match-three battle screen on a SurfaceView: a 6-column, 5-row board of six piece types
 * along the bottom, with heroes, an enemy, HP bars and bitmap digits for damage, HP and turns
 * above it. A Handler loop runs about every 40 ms. Each pass calls setView to advance every
 * counter-driven animation, then doDraw to repaint the whole scene from that state. Dragging a
 * piece swaps it through the cells it crosses. Finger-up, or a timer running out 4 seconds after
 * the first swap, calls startUp, which scores matches in check() and then fades, drops and refills
 * the board until no match is left. Damage then reaches the enemy through attackHero, and the
 * public attackEnemy applies enemy hits. mAnimation blocks the board during all of this, and
 * BattleActivity's items are disabled and enabled in step with it.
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
import android.os.Debug;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.activities.BattleActivity;
import com.selnovo.puzzledragon.db.PrefDAO;
import com.selnovo.puzzledragon.db.Sound;
import com.fenvilix.lib.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

/**
 * Registers itself as the holder's callback, so surface creation and destruction start and stop
 * the frame loop.
 */
public class PuzzleSurface extends SurfaceView implements SurfaceHolder.Callback {
	private Context mContext = null;// このSurfacveViewのコンテキスト
	private SurfaceHolder mHolder = null;// SurfaceViewを管理しているインスタンス

	private Handler mHandler = new Handler();// 連続描画のために使用するハンドラ
	private Runnable mRunnable = null;// Handler経由で描画処理をするためのRunnable
	private Canvas mCanvas = null;// 画像を描画するキャンバスのインスタンス
	private float mScale = 0;// デバイス間の画像サイズ調整用の数値を格納する変数
	private Random mRndom = new Random();
	/**
	 * 40 ms per frame is a target of 25 frames per second; frame n is due at mStart + 40 × n.
	 */
	private final long FRAME = 40;// 1フレームの時間(ms)
	private long mStart = 0;// 連続描画処理のための基準となる時間
	/**
	 * Reset to 1 together with mStart in surfaceCreated, so the schedule restarts whenever the
	 * surface comes back.
	 */
	private int mCnt = 1;// 描画回数
	private long mWaitTime = 0;// 次の描画までの待ち時間

	/**
	 * Set by attackEnemy when hero HP drops to 0 or below; the end of the hero damage animation
	 * reads it to start the lose fade.
	 */
	private Boolean mLose = false;// Win or Lose
	/**
	 * Set by attackHero when enemy HP drops to 0 or below; read when the enemy bar animation ends.
	 */
	private Boolean mWin = false;// Win or Lose
	/**
	 * Becomes true once the win or lose sequence has started; a touch-down then calls the matching
	 * cancelAnim.
	 */
	private Boolean mSkip = false;// 勝敗演出をスキップできるかどうか
	/**
	 * Frames for the hero bar damage and heal animations: 38 × 40 ms, about 1.5 s.
	 */
	private final int DAMAGE_COUNT = 38;
	/**
	 * Frames for the enemy bar animation, about 0.9 s.
	 */
	private final int DAMAGE_COUNT_ENEMY = 22;
	/**
	 * Multiplies the level's defense in attackEnemy; item 4 sets it to 2 and nothing here sets it
	 * back.
	 */
	private int mDefense = 1;  //防御倍率
	/**
	 * While it is 1, the end of the damage animation clears it instead of reloading the turn count
	 * with setTurn(0).
	 */
	private int mSense = 0;// senseによるダメージを受けたかどうか

	/**
	 * Makes startFirstAnim run only on the first surfaceCreated, not when the surface is
	 * recreated.
	 */
	private int mStartFlg=0;//sv生成後1回だけ実行する処理用フラグ
	private LoseFadeView mLFV = null;
	/**
	 * The base layout is 640 by 860 units, multiplied by mScale.
	 */
	private int W = 0;// SurfaceViewの横サイズ
	private int H = 0;// SurfaceViewの縦サイズ

	/* アニメーションフラグ 0:アニメーションしない 1:アニメーション */
	public int mFirstAnimation = 1;
	/**
	 * While it is 1, a touch-down ignores the board; it is set during the intro, turn resolution
	 * and item effects, and cleared by endFirstAnim and endAnimation.
	 */
	public int mAnimation = 0;

	/* マジックナンバー */
	private Bitmap[] mTurnNos = new Bitmap[10];
	public Bitmap[] mRedNos = new Bitmap[10];
	private Bitmap[] mWhiteNos = new Bitmap[10];
	public Bitmap[] mBlueNos = new Bitmap[10];
	public Bitmap[] mGreenNos = new Bitmap[10];
	public Bitmap[] mYellowNos = new Bitmap[10];
	public Bitmap[] mPurpleNos = new Bitmap[10];
	public Bitmap[] mPinkNos = new Bitmap[10];
	private Bitmap mPlus = null;
	/**
	 * Alpha-200 paint for the piece drawn under the finger.
	 */
	private Paint mMovePaint = new Paint();

	/* パズル関係 */
	public Bitmap[] mPuzzle = new Bitmap[6];
	/**
	 * The 30 cells in row-major order: index = row × 6 + column, with row 0 at the top. _type is
	 * the logical type and _typeVisible is the one drawn; the two differ while swaps and falls
	 * animate.
	 */
	public ArrayList<PuzzleStatus> mPS = new ArrayList<PuzzleStatus>();
	/**
	 * Pending swap animations, each a map of move_type, touch_no, move_no and a frame count that
	 * setView advances.
	 */
	private ArrayList<HashMap<String, Integer>> mReplace = new ArrayList<HashMap<String, Integer>>();
	/**
	 * After check() this holds every match group, vertical ones included, each as a list of cell
	 * indices.
	 */
	private ArrayList<ArrayList<Integer>> mPuzzleHorizon = new ArrayList<ArrayList<Integer>>();
	private ArrayList<ArrayList<Integer>> mPuzzleVertical = new ArrayList<ArrayList<Integer>>();
	/**
	 * Cells already placed in a group, so a run is recorded only from its leftmost or topmost
	 * cell.
	 */
	private ArrayList<Integer> mChecked = new ArrayList<Integer>();
	/**
	 * Per column, the number of cells cleared; that many new pieces enter from the top.
	 */
	private int[] mFallColumn = new int[6];
	/**
	 * Per original cell index: 0 means the piece stays, 9 means it was cleared, and any other
	 * value is how many rows it falls.
	 */
	private int[] mFallList = new int[30];

	/**
	 * The cell the dragged piece currently occupies; each swap moves it to the new cell.
	 */
	private int mPuzzleTouchNo = 0;// タッチしてる操作中パズル番号
	private int mPuzzleMoving = 0;// パズル操作中かどうか
	private int mPuzzleTouchType = 0;// 操作中パズルの種類
	/**
	 * Finger position at touch-down; drag offsets are measured from here.
	 */
	private float PUZZLE_PX_TOUCH = 0;// タッチ位置座標
	private float PUZZLE_PY_TOUCH = 0;

	/**
	 * Draw origin of the dragged piece at touch-down: half a cell left of the finger and 90 units
	 * above it.
	 */
	private float PUZZLE_PX = 0;// パズル座標
	private float PUZZLE_PY = 0;
	/**
	 * Current finger offset from touch-down, added to PUZZLE_PX/PY both when drawing and when
	 * hit-testing.
	 */
	private float PUZZLE_VX = 0;// パズル移動量
	private float PUZZLE_VY = 0;

	/* パズル消去・落下処理 */
	private int mFadeAnimeCnt = 0;
	private final int FADE_COUNT = 9;
	/**
	 * Groups left to fade; the one fading now is mPuzzleHorizon[mFadeCnt − 1], so groups go from
	 * last to first.
	 */
	private int mFadeCnt = 0;
	/**
	 * Frames for a fall, about 0.5 s.
	 */
	private final int FALL_COUNT = 12;
	private int mFallAnimeCnt = 0;
	/**
	 * Counts 9 down after a turn that had matches or has no turns left, dimming the board to alpha
	 * 84.
	 */
	private int mDarklyCnt = 0;
	/**
	 * Set to 1 when that dimming finishes and reset to 0 in startUp.
	 */
	public int mDarklyEnd = 0;
	/**
	 * Chain multipliers from Util.getChainMultiply, one for every group after the first in a turn;
	 * cleared in startUp.
	 */
	public ArrayList<Float> mComboNos = new ArrayList<Float>();
	/**
	 * Piece types that refills in check() never pick; items 5–10 add to it.
	 */
	private ArrayList<Integer> mDelete = new ArrayList<Integer>();

	private Bitmap mCombo = null;
	/**
	 * Groups faded so far this turn; a ComboView appears from the second group on.
	 */
	private int mComboCnt = 0;
	private ArrayList<ComboView> mCV = new ArrayList<ComboView>();

	/* 敵関係 */
	private ProgressBarView mPBVEnemy = new ProgressBarView();
	private int mEnemyHpMax = 0;// 敵の最大HP
	private int mEnemyHpNow = 0;// 敵の現在HP
	/**
	 * Enemy HP before the last hit, the start point of the bar animation.
	 */
	private int mEnemyHpNowW = 0;
	public EnemyView mEV = null;
	private int mEnemyAttack = 0;//敵の攻撃力 
	private int mDamage = 0;//実際に与えたダメージ  

	/* ヒーロー関係 */
	public HeroView[] mHero = new HeroView[6];
	private int WAZA_PX = 0;//キャラの下に出す技の座標
	private int WAZA_PY = 0;

	/* ヒーロー関係 */
	private ProgressBarView mPBVHero = new ProgressBarView();
	private Bitmap mLife = null;
	private float LIFE_PX = -6;
	private float LIFE_PY = 299;

	/**
	 * Digits of max and current hero HP, drawn at HERO_HP_MAX_PX and HERO_HP_NOW_PX.
	 */
	private ArrayList<Integer> mHeroHpMaxPB = new ArrayList<Integer>();
	private ArrayList<Integer> mHeroHpNowPB = new ArrayList<Integer>();
	private float HERO_HP_MAX_PX = 0;
	private float HERO_HP_MAX_PY = 295;
	private float HERO_HP_NOW_PX = 0;
	private float HERO_HP_NOW_PY = 295;
	private int mHeroHpMax = 0;// 自分の最大HP
	private int mHeroHpNow = 0;// 自分の現在HP
	/**
	 * Hero HP before the last hit or heal, the start point of the bar animation.
	 */
	private int mHeroHpNowW = 0;
	private Bitmap mSlash = null;// スラッシュ(バーの記号)
	/**
	 * Per type, the number of pieces of that type cleared so far this turn, summed across cascades
	 * and reset in startUp; it selects the attack multiplier in check().
	 */
	private int[] mElementFade = new int[6];

	//自回復系の処理
	private ArrayList<Integer> mHeroRecovery = new ArrayList<Integer>();
	private int mHeroRecoveryCnt = 0;
	private RecoveryView mRecovery = new RecoveryView();
	private final int RECOVERY_COUNT = 10;
	/**
	 * Frames since the heal started; the gold gauge fills while it runs from 0 to 10.
	 */
	private int mRecoveryAnimeCnt=0;
	/**
	 * Set when the type-5 total is above zero, so attackHero takes the heal path even if the
	 * multiplied value rounds to 0.
	 */
	private int mRecoveryFlg =0;
	
	//自分のダメージ系の処理
	private ArrayList<Integer> mHeroDamage = new ArrayList<Integer>();
	private float HERO_DAMAGE_PX = 0;
	private float HERO_DAMAGE_PY = 294;
	private Paint mDamagePaint = new Paint();
	private int mHeroDamageCnt = 0;// キャラのダメージカウンター
	private int mDamageValue = 0;// キャラのダメージ数値

	private int mRecoveryValue = 0;// キャラの回復数値

	/**
	 * 0 until the first group of a turn is scored; each later group adds a chain multiplier.
	 */
	private int mComboFlg = 0;
	/**
	 * Set when matches are found and cleared in setView once every started hero has finished
	 * animating.
	 */
	private int mHeroAttackFlg = 0;// 自分の攻撃フラグ

	/**
	 * Digits of mTurn for display; refreshed only where getDigitArray(mTurn) is called, so it can
	 * trail mTurn for a while.
	 */
	private ArrayList<Integer> mTurnNo = new ArrayList<Integer>();
	/**
	 * Turns left; when it is 0 at the end of a turn, mEV.startAnimation2(0) runs instead of input
	 * being unlocked.
	 */
	private int mTurn = 0;
	private float TURN_PX = 318;
	private float TURN_PY = 212;

	private Bitmap mAto = null;
	private float ATO_PX = 256;
	private float ATO_PY = 220;

	private int mEnemyDamageCnt = 0;// 敵のダメージカウンター

	/* タイムリミット関連 */
	private Bitmap[] mAvailability = new Bitmap[6];
	/**
	 * Index into mAvailability from Util.getAvailabilityNo; 9 means nothing is drawn.
	 */
	private int mAvailabilityNo = 0;
	/**
	 * 1 from touch-down until the first swap; startUp treats 0 as "a swap happened" and only then
	 * uses a turn.
	 */
	private int mAvailableShow = 0;
	private float AVAILABLE_PX = 0;
	private float AVAILABLE_PY = 0;

	private ProgressBarView mPBVTime = new ProgressBarView();
	/**
	 * 1 from the first swap of a drag until startUp.
	 */
	private int mTimeFlg = 0;
	private long mStartTime = 0;
	/**
	 * Length of the bar in ms; it starts shrinking 1000 ms after the first swap, so the drag ends
	 * 4000 ms after it.
	 */
	private final long TIME_LIMIT = 3000;
	/**
	 * Milliseconds since the first swap; the bar is drawn only once this passes 1000.
	 */
	private long mDiff = 0;

	/* キラキラエフェクト */
	private Bitmap mKirakira = null;
	private ArrayList<KirakiraView> mKV = new ArrayList<KirakiraView>();

	/**
	 * Per-type attack totals; index 5 is the heal source in setView and is hidden by attackHero.
	 */
	public HeroPowerView[] mHPV = new HeroPowerView[6];

	/**
	 * Loads and scales every bitmap, lays out the heroes, enemy and bars, reads HP, attack and
	 * turn data for the current level and stage, fills a random board and builds the frame
	 * Runnable; nothing draws until surfaceCreated posts it.
	 */
	public PuzzleSurface(Context context) {
		super(context);
		// Puts the surface above the window and makes it translucent, so cleared pixels show the
		// views behind it.
		this.setZOrderOnTop(true);
		mHolder = getHolder();
		mHolder.setFormat(PixelFormat.TRANSLUCENT);
		mHolder.addCallback(this);
		mContext = context;
		mScale = Util.getScaleSize(context);
		mCnt = 1;

		// Coordinates are written for a 640-wide layout; multiplying by mScale maps them to this
		// device.
		TURN_PX = TURN_PX * mScale;
		TURN_PY = TURN_PY * mScale;

		ATO_PX = ATO_PX * mScale;
		ATO_PY = ATO_PY * mScale;

		LIFE_PX = LIFE_PX * mScale;
		LIFE_PY = LIFE_PY * mScale;

		HERO_DAMAGE_PY = HERO_DAMAGE_PY * mScale;
		W = (int) (640 * mScale);
		H = (int) (860 * mScale);
		setNumbers("n", mTurnNos, 0.9f);
		setNumbers("life_", mWhiteNos, 0.5f);
		setNumbers("red_", mRedNos, 0.5f);
		setNumbers("blue_", mBlueNos, 0.5f);
		setNumbers("green_", mGreenNos, 0.5f);
		setNumbers("yellow_", mYellowNos, 0.5f);
		setNumbers("purple_", mPurpleNos, 0.5f);
		setNumbers("pink_", mPinkNos, 0.5f);

		mPlus = BitmapFactory.decodeResource(getResources(), R.drawable.plus);
		mPlus = Bitmap.createScaledBitmap(mPlus, (int) (mPlus.getWidth() * mScale * 0.5f),
				(int) (mPlus.getHeight() * mScale * 0.5f), true);

		mLFV = new LoseFadeView(mContext);

		/* ヒーロー設定 */
		mHeroHpMaxPB.clear();
		mHeroHpNowPB.clear();
		// The level table is indexed by level − 1, so level 1 reads entry 0.
		int max = (Integer) Util.mLevelInfo.get(PrefDAO.getLevel(context) - 1).get("hp");
		mHeroHpMaxPB = getDigitArray(max);
		mHeroHpNowPB = getDigitArray(max);
		mHeroHpMax = max;
		mHeroHpNow = max;

		int x = 0;
		int i;
		for (i = 0; i < mHeroHpMaxPB.size(); i++) {
			x = x + mTurnNos[mHeroHpMaxPB.get(i)].getWidth();
		}

		mAto = BitmapFactory.decodeResource(getResources(), R.drawable.up);
		mAto = Bitmap.createScaledBitmap(mAto, (int) (64 * mScale), (int) (64 * mScale), true);
		setTurn(1);// ターンセット

		mTurnNo.clear();
		mTurnNo = getDigitArray(mTurn); //ターンを配列に格納

		/* パズルアニメ用 */
		mMovePaint.setAntiAlias(true);
		mMovePaint.setFilterBitmap(true);
		mMovePaint.setAlpha(200);

		// パズル画像を取得
		for (i = 0; i < mPuzzle.length; i++) {
			int id = getResources().getIdentifier(("combo_" + (i + 1)), "drawable", context.getPackageName());
			mPuzzle[i] = BitmapFactory.decodeResource(getResources(), id);
			mPuzzle[i] = Bitmap.createScaledBitmap(mPuzzle[i], (int) (640f / 6 * mScale),
					(int) (640f / 6 * mScale), true);
		}

		// Each hero gets two 140-unit frames (_a_mini, _b_mini) and two 330-unit technique images
		// (attack<n>_1, attack<n>_2), where n = index + 1.
		for (i = 0; i < 6; i++) {
			int id = getResources().getIdentifier("hero" + (i + 1) + "_a_mini", "drawable", mContext.getPackageName());
			mHero[i] = new HeroView(mContext, this, i);
			mHero[i]._bitmap[0] = BitmapFactory.decodeResource(getResources(), id);
			mHero[i]._bitmap[0] = Bitmap.createScaledBitmap(mHero[i]._bitmap[0], (int) (140 * mScale),
					(int) (140 * mScale), true);

			id = getResources().getIdentifier("hero" + (i + 1) + "_b_mini", "drawable", mContext.getPackageName());
			mHero[i]._bitmap[1] = BitmapFactory.decodeResource(getResources(), id);
			mHero[i]._bitmap[1] = Bitmap.createScaledBitmap(mHero[i]._bitmap[1], (int) (140 * mScale),
					(int) (140 * mScale), true);

			id = getResources().getIdentifier("attack" + (i + 1) + "_1", "drawable", mContext.getPackageName());
			mHero[i]._waza[0] = BitmapFactory.decodeResource(getResources(), id);
			mHero[i]._waza[0] = Bitmap.createScaledBitmap(mHero[i]._waza[0], (int) (330 * mScale),
					(int) (330 * mScale), true);

			id = getResources().getIdentifier("attack" + (i + 1) + "_2", "drawable", mContext.getPackageName());
			mHero[i]._waza[1] = BitmapFactory.decodeResource(getResources(), id);
			mHero[i]._waza[1] = Bitmap.createScaledBitmap(mHero[i]._waza[1], (int) (330 * mScale),
					(int) (330 * mScale), true);
		}

		/* ヒーロー配置座標 */
		mHero[4]._defaultPX = (int) (-4 * mScale);
		mHero[4]._defaultPY = (int) (170 * mScale);
		mHero[2]._defaultPX = (int) (66 * mScale);
		mHero[2]._defaultPY = (int) (112 * mScale);
		mHero[0]._defaultPX = (int) (134 * mScale);
		mHero[0]._defaultPY = (int) (170 * mScale);
		mHero[4]._px = 0 - mHero[4]._bitmap[0].getWidth();
		mHero[4]._py = mHero[4]._defaultPY;
		mHero[2]._px = 0 - mHero[2]._bitmap[0].getWidth();
		mHero[2]._py = mHero[2]._defaultPY;
		mHero[0]._px = 0 - mHero[0]._bitmap[0].getWidth();
		mHero[0]._py = mHero[0]._defaultPY;

		mHero[1]._defaultPX = (int) (386 * mScale);
		mHero[1]._defaultPY = (int) (170 * mScale);
		mHero[3]._defaultPX = (int) (456 * mScale);
		mHero[3]._defaultPY = (int) (116 * mScale);
		mHero[5]._defaultPX = (int) (526 * mScale);
		mHero[5]._defaultPY = (int) (170 * mScale);
		mHero[1]._px = W;
		mHero[1]._py = mHero[1]._defaultPY;
		mHero[3]._px = W;
		mHero[3]._py = mHero[3]._defaultPY;
		mHero[5]._px = W;
		mHero[5]._py = mHero[5]._defaultPY;

		// The technique image is centred horizontally near the top.
		WAZA_PX = (W - mHero[0]._waza[0].getWidth()) / 2;
		WAZA_PY = (int) (10 * mScale);


		for (i = 0; i < mHPV.length; i++) {
			mHPV[i] = new HeroPowerView(mContext, this, i);
		}

		// 自分のHPバー設定
		mPBVHero._b1 = BitmapFactory.decodeResource(getResources(), R.drawable.player_hp_delicate);
		mPBVHero._b1 = Bitmap.createScaledBitmap(mPBVHero._b1,
				(int) (mPBVHero._b1.getWidth() * mScale),
				(int) (mPBVHero._b1.getHeight() * mScale), true);

		mPBVHero._b2 = BitmapFactory.decodeResource(getResources(), R.drawable.player_hpbar_delicate);
		mPBVHero._b2 = Bitmap.createScaledBitmap(mPBVHero._b2,
				(int) (mPBVHero._b2.getWidth() * mScale),
				(int) (mPBVHero._b2.getHeight() * mScale), true);

		mPBVHero._px = 0;
		// Places the hero bar so that its bottom sits 533 base units above H.
		mPBVHero._py = (int) (H - 533 * mScale) - mPBVHero._b1.getHeight();

		mPBVHero._src1 = new Rect(0, 0, mPBVHero._b1.getWidth(), mPBVHero._b1.getHeight());
		// The right edge is the bitmap width alone, which equals px + width only because _px is 0.
		mPBVHero._dst1 = new Rect(mPBVHero._px, mPBVHero._py, mPBVHero._b1.getWidth(),
				mPBVHero._b1.getHeight() + mPBVHero._py);

		mPBVHero._src2 = new Rect(0, 0, mPBVHero._b2.getWidth(), mPBVHero._b2.getHeight());
		mPBVHero._dst2 = new Rect(mPBVHero._px, mPBVHero._py, mPBVHero._b2.getWidth(),
				mPBVHero._b2.getHeight() + mPBVHero._py);

		HERO_HP_MAX_PY = HERO_HP_MAX_PY * mScale;
		HERO_HP_NOW_PY = HERO_HP_NOW_PY * mScale;
		mSlash = BitmapFactory.decodeResource(getResources(), R.drawable.slash);
		mSlash = Bitmap.createScaledBitmap(mSlash, (int) (mSlash.getWidth() * mScale * 0.5f),
				(int) (mSlash.getHeight() * mScale * 0.5f), true);

		mLife = BitmapFactory.decodeResource(getResources(), R.drawable.life);
		mLife = Bitmap.createScaledBitmap(mLife, (int) (mLife.getWidth() * mScale * 0.7f),
				(int) (mLife.getHeight() * mScale * 0.7f), true);

		x = 0;
		for (i = 0; i < mHeroHpMaxPB.size(); i++) {
			x = x + mWhiteNos[mHeroHpMaxPB.get(i)].getWidth();
		}

		// Right-aligns the max HP digits 6 units in from the right edge; the slash sits just left
		// of them, and current HP just left of the slash.
		HERO_HP_MAX_PX = W - x - 6 * mScale;
		HERO_HP_NOW_PX = HERO_HP_MAX_PX - mSlash.getWidth() - x;

		/* 敵設定 */
		mEV = new EnemyView(mContext, this);
		// Stage numbers are 0-based, so STAGE_NO 0 loads monster01 and 9 loads monster10.
		int id = getResources().getIdentifier("monster" + String.format("%1$02d", (Util.STAGE_NO + 1)), "drawable",
				mContext.getPackageName());
		mEV._bitmap = BitmapFactory.decodeResource(getResources(), id);
		mEV._bitmap = Bitmap.createScaledBitmap(mEV._bitmap, (int) (mEV._bitmap.getWidth() * mScale * 0.4f),
				(int) (mEV._bitmap.getHeight() * mScale * 0.4f), true);
		mEV._px = (int) ((W - mEV._bitmap.getWidth()) / 2);
		mEV._py = 10 * mScale;
		mEnemyHpMax = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("hp");
		mEnemyHpNow = mEnemyHpMax;

		// 敵のHPバー設定
		mPBVEnemy._b1 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_hp_delicate);
		mPBVEnemy._b1 = Bitmap.createScaledBitmap(mPBVEnemy._b1,
				(int) (mPBVEnemy._b1.getWidth() * mScale),
				(int) (mPBVEnemy._b1.getHeight() * mScale), true);
		mPBVEnemy._b2 = BitmapFactory.decodeResource(getResources(), R.drawable.enemy_hpbar_delicate);
		mPBVEnemy._b2 = Bitmap.createScaledBitmap(mPBVEnemy._b2,
				(int) (mPBVEnemy._b2.getWidth() * mScale),
				(int) (mPBVEnemy._b2.getHeight() * mScale), true);

		// The enemy bar is centred horizontally at y = 274 base units.
		mPBVEnemy._px = (W - mPBVEnemy._b1.getWidth()) / 2;
		mPBVEnemy._py = (int) (274 * mScale);

		mPBVEnemy._src1 = new Rect(0, 0, mPBVEnemy._b1.getWidth(), mPBVEnemy._b1.getHeight());
		mPBVEnemy._dst1 = new Rect(mPBVEnemy._px, mPBVEnemy._py, mPBVEnemy._b1.getWidth() + mPBVEnemy._px,
				mPBVEnemy._b1.getHeight() + mPBVEnemy._py);

		mPBVEnemy._src2 = new Rect(0, 0, mPBVEnemy._b2.getWidth(), mPBVEnemy._b2.getHeight());
		mPBVEnemy._dst2 = new Rect(mPBVEnemy._px, mPBVEnemy._py, mPBVEnemy._b2.getWidth() + mPBVEnemy._px,
				mPBVEnemy._b2.getHeight() + mPBVEnemy._py);

		/* タイムリミット */
		// タイムリミット属性画像を取得
		for (i = 0; i < 6; i++) {
			int id1 = getResources().getIdentifier("attack_" + i, "drawable", mContext.getPackageName());
			mAvailability[i] = BitmapFactory.decodeResource(getResources(), id1);
			mAvailability[i] = Bitmap.createScaledBitmap(mAvailability[i], (int) (150 * mScale),
					(int) (50 * mScale), true);
			AVAILABLE_PX = (W - mAvailability[0].getWidth()) / 2;
			AVAILABLE_PY = mEV._py + (mEV._bitmap.getHeight() / 2);
		}

		// タイムリミットバーの設定
		mPBVTime._b1 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_limit);
		mPBVTime._b1 = Bitmap.createScaledBitmap(mPBVTime._b1,
				(int) (mPBVTime._b1.getWidth() * mScale),
				(int) (mPBVTime._b1.getHeight() * mScale), true);

		mPBVTime._b2 = BitmapFactory.decodeResource(getResources(), R.drawable.timer_current);
		mPBVTime._b2 = Bitmap.createScaledBitmap(mPBVTime._b2,
				(int) (mPBVTime._b2.getWidth() * mScale),
				(int) (mPBVTime._b2.getHeight() * mScale), true);

		mPBVTime._src1 = new Rect(0, 0, mPBVTime._b1.getWidth(), mPBVTime._b1.getHeight());
		// The time bar's destinations start at the origin; setView moves them above the dragged
		// piece each frame.
		mPBVTime._dst1 = new Rect(0, 0, mPBVTime._b1.getWidth(), mPBVTime._b1.getHeight());
		mPBVTime._src2 = new Rect(0, 0, mPBVTime._b2.getWidth(), mPBVTime._b2.getHeight());
		mPBVTime._dst2 = new Rect(0, 0, mPBVTime._b2.getWidth(), mPBVTime._b2.getHeight());

				
		// 自分のHP回復ゲージ
		mRecovery._b=BitmapFactory.decodeResource(getResources(),R.drawable.player_hp_gold);
		mRecovery._b = Bitmap.createScaledBitmap(mRecovery._b,
				(int) (mRecovery._b.getWidth() * mScale),
				(int) (mRecovery._b.getHeight() * mScale), true);
		mRecovery._px = 0;
		mRecovery._py = (int)(284 *mScale);


		// Zero width, so nothing shows until setSrcDst is given a non-zero value.
		mRecovery._src = new Rect(0, 0, 0, mRecovery._b.getHeight());
		mRecovery._dst = new Rect(mRecovery._px, mRecovery._py,0,mRecovery._b.getHeight()+ mRecovery._py);
		
		// パズル設定
		int type = 0;
		mPS.clear();
		// Row i is placed so that row 4 ends at y = H. Each new type is rerolled while it would
		// complete a run of three with the two cells to its left or the two above, so the starting
		// board has no match.
		for (i = 0; i < 5; i++) {
			for (int j = 0; j < 6; j++) {

				type = mRndom.nextInt(6);
				mPS.add(new PuzzleStatus());
				mPS.get(i * 6 + j)._px = mPuzzle[0].getWidth() * j;
				mPS.get(i * 6 + j)._py = H - mPuzzle[0].getHeight() * (5 - i);
				mPS.get(i * 6 + j)._paint.setAlpha(255);
				mPS.get(i * 6 + j)._type = type;
				mPS.get(i * 6 + j)._typeVisible = type;
				mPS.get(i * 6 + j).initDefault();

				// The first two rows skip the vertical test because they do not have two cells
				// above them.
				if (j >= 2 && i < 2) {// 横のみ
					boolean loop = true;
					while (loop == true) {
						if (mPS.get(i * 6 + (j - 1))._type == type && mPS.get(i * 6 + (j - 2))._type == type) {
							type = mRndom.nextInt(6);
							mPS.get(i * 6 + j)._type = type;
							mPS.get(i * 6 + j)._typeVisible = type;
						} else {
							loop = false;
						}
					}
				} else if (j < 2 && i >= 2) {// 縦のみ
					boolean loop = true;
					while (loop == true) {
						if (mPS.get((i - 1) * 6 + j)._type == type && mPS.get((i - 2) * 6 + j)._type == type) {
							type = mRndom.nextInt(6);
							mPS.get(i * 6 + j)._type = type;
							mPS.get(i * 6 + j)._typeVisible = type;
						} else {
							loop = false;
						}
					}
				} else if (j >= 2 && i >= 2) {// 横縦
					boolean loop = true;
					while (loop == true) {
						if ((mPS.get(i * 6 + (j - 1))._type == type && mPS.get(i * 6 + (j - 2))._type == type)
								|| (mPS.get((i - 1) * 6 + j)._type == type && mPS.get((i - 2) * 6 + j)._type == type)) {
							type = mRndom.nextInt(6);
							mPS.get(i * 6 + j)._type = type;
							mPS.get(i * 6 + j)._typeVisible = type;
						} else {
							loop = false;
						}
					}
				}
			}
		}

		mCombo = BitmapFactory.decodeResource(getResources(), R.drawable.combo);
		mCombo = Bitmap.createScaledBitmap(mCombo, (int) (106 * mScale), (int) (106 * mScale), true);

		mKirakira = BitmapFactory.decodeResource(getResources(), R.drawable.kirakira);
		mKirakira = Bitmap.createScaledBitmap(mKirakira,
				(int) (mKirakira.getWidth() * mScale * 1.5f),
				(int) (mKirakira.getHeight() * mScale * 1.5f), true);

		/* アニメーションセット */
		mAnimation = 1;
		for (i = 0; i < mPS.size(); i++) {
			mPS.get(i)._paint.setAlpha(84);
		}
		mEV._paint.setAlpha(0);
		((BattleActivity) mContext).disableItem();

		// Each pass measures the wait against the slot mStart + 40 × mCnt before doing any work,
		// then advances state, clears and redraws the canvas, and reposts. Example: at mCnt 3 with
		// 100 ms elapsed, the wait is 40 × 3 − 100 = 20 ms; when behind schedule it reposts with
		// no delay.
		mRunnable = new Runnable() {
			public void run() {
				try {
					if (mStart == 0) {
						mStart = System.currentTimeMillis();
					}
					mWaitTime = FRAME * mCnt - (System.currentTimeMillis() - mStart);

					setView();

					// lockCanvas returns null when there is no valid surface; the
					// NullPointerException that follows is caught below, and the loop is then not
					// reposted.
					mCanvas = mHolder.lockCanvas();// キャンパスをロックし、現状のキャンバスを取得
					mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					doDraw();
					mHolder.unlockCanvasAndPost(mCanvas);
					mCnt++;

					if (mWaitTime > 0) {
						mHandler.postDelayed(this, mWaitTime);
					} else {
						mHandler.postDelayed(this, 0);
					}
				} catch (NullPointerException npe) {
					npe.printStackTrace();
				}
			}
		};
	}// PuzzleSurfaceメソッドここまで

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/**
	 * Restarts the frame schedule from zero and starts the loop; the intro runs only on the first
	 * creation.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mStart = 0;
		mCnt = 1;
		mHandler.postDelayed(mRunnable, 0);

		if(mStartFlg==0){
			mStartFlg=1;
			this.startFirstAnim();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Removes pending frames so nothing tries to draw to the destroyed surface.
		mHandler.removeCallbacks(mRunnable);
	}

	// ターンをセットするメソッド、引数0:turn2で再セット 1:turn1で初期セット
	private void setTurn(int flg) {
		mTurnNo.clear();
		// turn1 is the battle-start count; turn2 is reloaded after each non-sense enemy hit has
		// finished animating.
		if (flg == 1) {// ターンセット
			mTurn = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("turn1");
		} else {// ターン再セット
			mTurn = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("turn2");
		}
		mTurnNo = getDigitArray(mTurn);
	}

	/**
	 * Advances one frame of every running animation. Each block is driven by its own counter, so
	 * several can run in the same frame, and a counter reaching zero starts the next stage of the
	 * turn.
	 */
	private void setView() {
		int i;
		
		// パズルフェード処理
		if (mDarklyCnt > 0) {
			
			// Alpha (count − 1) × 28 is applied only for counts 9 to 4, which leaves the board at
			// 84, the same dim level used while input is locked.
			if (mDarklyCnt > 3) {
				for (i = 0; i < mPS.size(); i++) {
					mPS.get(i)._paint.setAlpha((mDarklyCnt - 1) * 28);
				}
			}

			mDarklyCnt--;
			if (mDarklyCnt == 0) {
				mDarklyEnd = 1;
				// With no hero attack pending, the turn ends here and the enemy animation starts;
				// otherwise the end of the enemy bar animation finishes the turn.
				if (mHeroAttackFlg == 0) {
					mTurnNo.clear();
					mTurnNo = getDigitArray(mTurn);
					mEV.startAnimation2(0);
				}
			}
		}

		if (mFadeAnimeCnt > 0) {

			// Count 9 is a group's first frame: count the combo and place the combo label and
			// sparkle on the group's first cell. _typeVisible still holds the matched type here,
			// since only initFall copies the new _type into it.
			if (mFadeAnimeCnt == 9) {
				Sound.puzzle_fade.play();
				mComboCnt++;
				if (mComboCnt >= 2) {
					mCV.add(new ComboView(mContext, this,
							mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(0))._px,
							mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(0))._py, mComboCnt));
				}
				mKV.add(new KirakiraView(mContext, this, mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(0))._typeVisible,
						mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(0))._px,
						mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(0))._py));
			}

			for (int j = 0; j < mPuzzleHorizon.get(mFadeCnt - 1).size(); j++) {
				mPS.get(mPuzzleHorizon.get(mFadeCnt - 1).get(j))._paint.setAlpha((mFadeAnimeCnt - 1) * 28);
			}
			mFadeAnimeCnt--;

			if (mFadeAnimeCnt == 0) {
				mFadeCnt--;
				if (mFadeCnt > 0) {
					mFadeAnimeCnt = FADE_COUNT;
				} else {
					// After the last group, start the fall.
					initFall();
				}
			}
		}

		// 落下処理
		if (mFallAnimeCnt > 0) {
			// Each moving piece moves drop × cell height / 12 per frame, in integer pixels; a
			// 106-pixel cell dropping 2 rows moves 17 pixels a frame. Refills in column i are rows
			// 0 to mFallColumn[i] − 1, and all of them fall that many rows.
			for (i = 0; i < mFallColumn.length; i++) {
				for (int j = 0; j < mFallColumn[i]; j++) {
					int no = j * 6 + i;
					mPS.get(no)._py = mPS.get(no)._py + (mPuzzle[0].getHeight() * mFallColumn[i] / FALL_COUNT);
				}
			}

			for (i = 0; i < mFallList.length; i++) {
				if (mFallList[i] != 0 && mFallList[i] != 9) {
					// mFallList is keyed by a piece's old cell, so its new cell is old index +
					// drop × 6.
					int no = i + mFallList[i] * 6;
					mPS.get(no)._py = mPS.get(no)._py + (mPuzzle[0].getHeight() * mFallList[i] / FALL_COUNT);
				}
			}
			mFallAnimeCnt--;
			if (mFallAnimeCnt == 0) {
				// After the fall, call setDefault and check again, so cascades repeat fade and
				// fall until no match is left.
				for (i = 0; i < 30; i++) {
					mPS.get(i).setDefault(); 
				}
				checkPuzzle(1);
			}
		}
		
		// 自分のHPダメージアニメーション
		if (mHeroDamageCnt > 0) {
			// The bar value runs linearly from the old HP ratio toward the new one. Example: max
			// 500 and HP going from 400 to 300 gives diff 0.2, and at count 19 the value is 0.2 /
			// 38 × 19 + 0.6 = 0.7. The damage digits fade over the last 12 frames, from alpha 251
			// to 20.
			float now_w = (float) mHeroHpNowW / mHeroHpMax;
			float now = (float) mHeroHpNow / mHeroHpMax;
			float diff = now_w - now;

			mPBVHero._value = diff / DAMAGE_COUNT * mHeroDamageCnt + now;

			mPBVHero.setSrc2();
			mPBVHero.setDst2();
			if (mHeroDamageCnt <= 12) {
				mDamagePaint.setAlpha((mHeroDamageCnt * 21) - 1);
			}
			mHeroDamageCnt--;

			// At the end, a loss starts the fade; otherwise input is unlocked and, unless the hit
			// was a sense hit, the turn count is reloaded from turn2.
			if (mHeroDamageCnt == 0) {
				if (mLose == true) {// 自分が死んだ時の処理
					mLFV.startAnimation();//TODO:マジックナンバーに変更
					mSkip=true;
				} else {
					endAnimation();
					if(mSense==0){
						setTurn(0);
					}else{
						mSense=0;
					}
				}

			}
		}
		
		// 自分のHP回復アニメーション
		if (mHeroRecoveryCnt > 0) {

			// Runs the other way, from the old ratio at count 38 to the new one at count 1. The
			// gold gauge fills in 0.1 steps while mRecoveryAnimeCnt goes from 0 to 10; after that
			// the gauge and the heal digits fade with alpha count × 9, starting at 243 when the
			// count is 27.
			float now_w = (float) mHeroHpNowW / mHeroHpMax;
			float now = (float) mHeroHpNow / mHeroHpMax;
			float diff = now - now_w;


			mPBVHero._value = diff / DAMAGE_COUNT * (DAMAGE_COUNT - mHeroRecoveryCnt + 1) + now_w;

			mPBVHero.setSrc2();
			mPBVHero.setDst2();

			if(mRecoveryAnimeCnt<=RECOVERY_COUNT){
				mRecovery._value=0.1f*mRecoveryAnimeCnt;
				mRecovery.setSrcDst();
			}else{
				mRecovery._paint.setAlpha(mHeroRecoveryCnt*9);
				mDamagePaint.setAlpha(mHeroRecoveryCnt*9);
			}

			mRecoveryAnimeCnt++;
			mHeroRecoveryCnt--;

		}
		
		if(mEV._animeFlg==1){
			mEV.setView();
		}
		
		//敵のダメージアニメーション
		if (mEnemyDamageCnt > 0) {

			// Same interpolation over 22 frames. At the end a win starts mEV.startAnimation4;
			// otherwise zero turns left hands over to the enemy animation, and any other count
			// unlocks input.
			float now_w = (float) mEnemyHpNowW / mEnemyHpMax;
			float now = (float) mEnemyHpNow / mEnemyHpMax;
			float diff = now_w - now;

			mPBVEnemy._value = diff / DAMAGE_COUNT_ENEMY * mEnemyDamageCnt + now;

			mPBVEnemy.setSrc2();
			mPBVEnemy.setDst2();

			mEnemyDamageCnt--;

			if (mEnemyDamageCnt == 0) {
				if (mWin == true) {// 敵が死んだ時の処理
					mEV.startAnimation4();
					mSkip=true;
				} else {
					if(mTurn==0){
						mTurnNo.clear();
						mTurnNo = getDigitArray(mTurn);
						mEV.startAnimation2(0);
					}else{
						mTurnNo.clear();
						mTurnNo = getDigitArray(mTurn);
						endAnimation();
					}

				}
			}
		}
		

		// タイムリミットの分岐
		if (mTimeFlg == 1) {
			// The bar follows the dragged piece, 20 units above it. Its value is 1 − (elapsed −
			// 1000) / 3000: above 1 for the first second, 0.5 at 2500 ms, and below 0 after 4000
			// ms, which ends the drag as if the finger were lifted.
			mPBVTime._px = (int) (PUZZLE_PX + PUZZLE_VX);
			mPBVTime._py = (int) (PUZZLE_PY + PUZZLE_VY - 20 * mScale);
			mDiff = System.currentTimeMillis() - mStartTime;
			mPBVTime._value = 1 - (float) (mDiff - 1000) / TIME_LIMIT;
			mPBVTime.setDst1();
			mPBVTime.setSrc2();
			mPBVTime.setDst2();
			if (mPBVTime._value < 0) {
				startUp();
			}
		}

		if (mHeroAttackFlg == 1) {
			// Damage is applied only once every hero started by check() has finished. Their
			// _attack values are summed against the enemy, and the type-5 total times
			// Util.getTypeMultiply(5) becomes the heal.
			int end = 1;
			for (i = 0; i < mHero.length; i++) {
				if (mHero[i]._animeStart == 1 && mHero[i]._animeEnd != 1) {
					end = 0;
				}
			}
			if (end == 1) {
				mHeroAttackFlg = 0;
				for (i = 0; i < mHero.length; i++) {
					mDamageValue = mDamageValue + mHero[i]._attack;
				}
				mRecoveryValue = (int) (mHPV[5]._attack * Util.getTypeMultiply(5));
				
				if(mHPV[5]._attack > 0){
					mRecoveryFlg =1;
				}
				

				attackHero();
			}

		}

		for (i = 0; i < mHero.length; i++) {
			if(mHero[i]._animeFlg==1){
				mHero[i].setView();
			}

		}

		for (i = 0; i < mHPV.length; i++) { //mHPVの配列数もループ数も6　１回のループで１属性分が終わる。
			if (mHPV[i]._show == 1) {
				mHPV[i].setView();
			}
		}

		for (i = 0; i < mCV.size(); i++) {
			mCV.get(i).setView();
		}

		// Ended views are removed in a separate pass; i-- keeps the index on the element that
		// slides into the removed slot.
		for (i = 0; i < mCV.size(); i++) {
			if (mCV.get(i)._end == 1) {
				mCV.remove(i--);
			}
		}

		for (i = 0; i < mKV.size(); i++) {
			mKV.get(i).setView();
			if (mKV.get(i)._end == 1) {
				mKV.remove(i--);
			}
		}

		// For frames 0–2, each entry moves both pieces a quarter cell per axis per frame along an
		// arc. On frame 3 it calls setDefault on both and shows their swapped types, leaving the
		// held piece's new cell at alpha 100.
		for (i = 0; i < mReplace.size(); i++) {
			int type = mReplace.get(i).get("move_type");
			int toch = mReplace.get(i).get("touch_no");
			int move = mReplace.get(i).get("move_no");
			int cnt = mReplace.get(i).get("count");

			int move_vx = mPuzzle[0].getWidth() / 4;
			int move_vy = mPuzzle[0].getHeight() / 4;

			if (type == 0) {// 右隣と入れ替え
				if (cnt == 0 || cnt == 1) {
					mPS.get(toch)._px = mPS.get(toch)._px + move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py - move_vy;
					mPS.get(move)._px = mPS.get(move)._px - move_vx;
					mPS.get(move)._py = mPS.get(move)._py + move_vy;
				} else if (cnt == 2) {
					mPS.get(toch)._px = mPS.get(toch)._px + move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py + move_vy;
					mPS.get(move)._px = mPS.get(move)._px - move_vx;
					mPS.get(move)._py = mPS.get(move)._py - move_vy;
				}
			} else if (type == 1) {// 左隣と入れ替え
				if (cnt == 0 || cnt == 1) {
					mPS.get(toch)._px = mPS.get(toch)._px - move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py - move_vy;
					mPS.get(move)._px = mPS.get(move)._px + move_vx;
					mPS.get(move)._py = mPS.get(move)._py + move_vy;
				} else if (cnt == 2) {
					mPS.get(toch)._px = mPS.get(toch)._px - move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py + move_vy;
					mPS.get(move)._px = mPS.get(move)._px + move_vx;
					mPS.get(move)._py = mPS.get(move)._py - move_vy;
				}
			} else if (type == 2) {// 上の段と入れ替え
				if (cnt == 0 || cnt == 1) {
					mPS.get(toch)._px = mPS.get(toch)._px + move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py - move_vy;
					mPS.get(move)._px = mPS.get(move)._px - move_vx;
					mPS.get(move)._py = mPS.get(move)._py + move_vy;
				} else if (cnt == 2) {
					mPS.get(toch)._px = mPS.get(toch)._px - move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py - move_vy;
					mPS.get(move)._px = mPS.get(move)._px + move_vx;
					mPS.get(move)._py = mPS.get(move)._py + move_vy;
				}
			} else if (type == 3) {// 下の段と入れ替え
				if (cnt == 0 || cnt == 1) {
					mPS.get(toch)._px = mPS.get(toch)._px + move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py + move_vy;
					mPS.get(move)._px = mPS.get(move)._px - move_vx;
					mPS.get(move)._py = mPS.get(move)._py - move_vy;
				} else if (cnt == 2) {
					mPS.get(toch)._px = mPS.get(toch)._px - move_vx;
					mPS.get(toch)._py = mPS.get(toch)._py + move_vy;
					mPS.get(move)._px = mPS.get(move)._px + move_vx;
					mPS.get(move)._py = mPS.get(move)._py - move_vy;
				}
			}
			if (cnt == 3) {
				mPS.get(toch).setDefault();
				mPS.get(move).setDefault();

				int toch_type = mPS.get(toch)._type;
				int move_type = mPS.get(move)._type;
				mPS.get(toch)._typeVisible = toch_type;
				mPS.get(move)._typeVisible = move_type;
				mPS.get(toch)._paint.setAlpha(255);
				mPS.get(move)._paint.setAlpha(100);
			}

			mReplace.get(i).put("count", cnt + 1);
			// Entries past count 3 do nothing; the whole list is emptied only when the newest
			// entry reaches 4.
			if (i == mReplace.size() - 1) {
				if (mReplace.get(i).get("count") == 4) {
					mReplace.clear();
				}
			}
		}

		// 画面遷移のアニメーション
		if (mLFV._anim == 1) {
			mLFV.setMoving();
		}

	}

	/**
	 * Paints the whole frame from current state, back to front: board, enemy and its bar, heroes,
	 * numbers, hero bar and HP, combo labels, sparkles, timer, damage or heal text, type label,
	 * dragged piece, and the lose fade on top.
	 */
	private void doDraw() {
		int i;

		for (i = 0; i < mPS.size(); i++) {
			mCanvas.drawBitmap(mPuzzle[mPS.get(i)._typeVisible], mPS.get(i)._px, mPS.get(i)._py, mPS.get(i)._paint);
		}

		mCanvas.drawBitmap(mEV._bitmap, mEV._mx, mEV._paint);
		mCanvas.drawBitmap(mPBVEnemy._b1, mPBVEnemy._src1, mPBVEnemy._dst1, null);
		mCanvas.drawBitmap(mPBVEnemy._b2, mPBVEnemy._src2, mPBVEnemy._dst2, null);

		// Heroes are drawn from index 5 down to 0, so lower indexes overlap higher ones.
		for (i = 0; i < mHero.length; i++) {
			mCanvas.drawBitmap(mHero[5 - i]._bitmap[mHero[5 - i]._imgNo], mHero[5 - i]._px, mHero[5 - i]._py, null);
			if (mHero[5 - i]._wazaFlg == 1) {
				mCanvas.drawBitmap(mHero[5 - i]._waza[mHero[5 - i]._wazaNo], WAZA_PX, WAZA_PY, mHero[5 - i]._wazaPaint);
			}
		}

		/* パズル消去時にマジックナンバーをアニメーション */
		for (i = 0; i < mHero.length; i++) {
			if (mHero[i]._attackImgNos.size() > 0) {
				Bitmap[] nos = null;
				// Digit colour follows piece type: red, blue, green, yellow, purple and pink for
				// 0–5.
				switch (i) {
				case 0:
					nos = mRedNos;
					break;
				case 1:
					nos = mBlueNos;
					break;
				case 2:
					nos = mGreenNos;
					break;
				case 3:
					nos = mYellowNos;
					break;
				case 4:
					nos = mPurpleNos;
					break;
				case 5:
					nos = mPinkNos;
					break;
				}

				int vx = 0;
				for (int j = 0; j < mHero[i]._attackImgNos.size(); j++) {
					mCanvas.drawBitmap(nos[mHero[i]._attackImgNos.get(j)], mHero[i]._noPX + vx, mHero[i]._noPY,
							mHero[i]._noPaint);
					vx = vx + nos[mHero[i]._attackImgNos.get(j)].getWidth();
				}
			}

		}

		mCanvas.drawBitmap(mAto, ATO_PX, ATO_PY, null);
		int vx = 0;
		for (i = 0; i < mTurnNo.size(); i++) {
			mCanvas.drawBitmap(mTurnNos[mTurnNo.get(i)], TURN_PX + vx, TURN_PY, null);
			vx = vx + mTurnNos[mTurnNo.get(i)].getWidth();
		}

		for (i = 0; i < mHPV.length; i++) {

			if (mHPV[i]._show == 1) {
				Bitmap[] nos = null;
				switch (i) {
				case 0:
					nos = mRedNos;
					break;
				case 1:
					nos = mBlueNos;
					break;
				case 2:
					nos = mGreenNos;
					break;
				case 3:
					nos = mYellowNos;
					break;
				case 4:
					nos = mPurpleNos;
					break;
				case 5:
					nos = mPinkNos;
					break;
				}
				vx = 0;
				for (int j = 0; j < mHPV[i]._attackImgNos.size(); j++) {
					mCanvas.drawBitmap(nos[mHPV[i]._attackImgNos.get(j)], mHPV[i]._px + vx, mHPV[i]._py, null);
					vx = vx + nos[mHPV[i]._attackImgNos.get(j)].getWidth();
				}
			}

		}

		mCanvas.drawBitmap(mPBVHero._b1, mPBVHero._src1, mPBVHero._dst1, null);
		mCanvas.drawBitmap(mPBVHero._b2, mPBVHero._src2, mPBVHero._dst2, null);

		mCanvas.drawBitmap(mLife, LIFE_PX, LIFE_PY, null);

		vx = 0;
		for (i = 0; i < mHeroHpMaxPB.size(); i++) {
			mCanvas.drawBitmap(mWhiteNos[mHeroHpMaxPB.get(i)], HERO_HP_MAX_PX + vx, HERO_HP_MAX_PY, null);
			vx = vx + mWhiteNos[mHeroHpMaxPB.get(i)].getWidth();
		}

		mCanvas.drawBitmap(mSlash, HERO_HP_MAX_PX - mSlash.getWidth(), HERO_HP_MAX_PY, null);

		vx = 0;
		for (i = 0; i < mHeroHpNowPB.size(); i++) {
			mCanvas.drawBitmap(mWhiteNos[mHeroHpNowPB.get(i)], HERO_HP_NOW_PX + vx, HERO_HP_NOW_PY, null);
			vx = vx + mWhiteNos[mHeroHpNowPB.get(i)].getWidth();
		}

		// Before each digit after the first, the x translation in _cntMx is shifted by vx, the
		// width accumulated so far.
		float[] values = new float[9];
		for (i = 0; i < mCV.size(); i++) {
			mCanvas.drawBitmap(mCombo, mCV.get(i)._comboMx, mCV.get(i)._paint);
			vx = 0;
			for (int j = 0; j < mCV.get(i)._comboNo.size(); j++) {
				Arrays.fill(values, 0.0f);
				if (j > 0) {
					mCV.get(i)._cntMx.getValues(values);
					values[2] = (int) values[2] + vx;
					mCV.get(i)._cntMx.setValues(values);
				}
				if (mCV.get(i)._viewWhite == 1) {
					mCanvas.drawBitmap(mWhiteNos[mCV.get(i)._comboNo.get(j)], mCV.get(i)._cntMx, mCV.get(i)._paint);
				} else {
					mCanvas.drawBitmap(mRedNos[mCV.get(i)._comboNo.get(j)], mCV.get(i)._cntMx, mCV.get(i)._paint);
				}
				vx = vx + mRedNos[mCV.get(i)._comboNo.get(j)].getWidth();
			}
		}

		for (i = 0; i < mKV.size(); i++) {
			mCanvas.drawBitmap(mKirakira, mKV.get(i)._PX, mKV.get(i)._PY, null);
		}

		if (mTimeFlg == 1 && mDiff > 1000) {
			mCanvas.drawBitmap(mPBVTime._b1, mPBVTime._src1, mPBVTime._dst1, null);
			mCanvas.drawBitmap(mPBVTime._b2, mPBVTime._src2, mPBVTime._dst2, null);
		}

		if (mHeroDamageCnt > 0) {
			// 表示直後は点滅させる
			if (mHeroDamageCnt >= DAMAGE_COUNT * 0.7f) {
				if (mHeroDamageCnt % 2 == 0) {
					vx = 0;
					for (i = 0; i < mHeroDamage.size(); i++) {
						mCanvas.drawBitmap(mRedNos[mHeroDamage.get(i)], HERO_DAMAGE_PX + vx, HERO_DAMAGE_PY,
								mDamagePaint);
						vx = vx + mRedNos[mHeroDamage.get(i)].getWidth();
					}
				}
			} else {
				vx = 0;
				for (i = 0; i < mHeroDamage.size(); i++) {
					mCanvas.drawBitmap(mRedNos[mHeroDamage.get(i)], HERO_DAMAGE_PX + vx, HERO_DAMAGE_PY, mDamagePaint);
					vx = vx + mRedNos[mHeroDamage.get(i)].getWidth();
				}
			}
		}

		if (mHeroRecoveryCnt > 0) {
			
			// The heal text is the plus sign followed by the digits, with HERO_DAMAGE_PX centring
			// both together.
			vx=mPlus.getWidth();
			mCanvas.drawBitmap(mPlus, HERO_DAMAGE_PX, HERO_DAMAGE_PY, mDamagePaint);
			
			for (i = 0; i < mHeroRecovery.size(); i++) {
				mCanvas.drawBitmap(mWhiteNos[mHeroRecovery.get(i)], HERO_DAMAGE_PX + vx, HERO_DAMAGE_PY, mDamagePaint);
				vx = vx + mWhiteNos[mHeroRecovery.get(i)].getWidth();
			}
			mCanvas.drawBitmap(mRecovery._b, mRecovery._src, mRecovery._dst,mRecovery._paint);
		}
		
		
		if (mAvailableShow == 1) {
			if (mAvailabilityNo != 9) {
				mCanvas.drawBitmap(mAvailability[mAvailabilityNo], AVAILABLE_PX, AVAILABLE_PY, null);
			}
		}

		if (mPuzzleMoving == 1) {
			// The dragged piece is drawn after the board items so that only the lose fade covers
			// it.
			mCanvas.drawBitmap(mPuzzle[mPuzzleTouchType], PUZZLE_PX + PUZZLE_VX, PUZZLE_PY + PUZZLE_VY, mMovePaint);
		}

		// 画面遷移のアニメーション
		if (mLFV._anim == 1) {
			mCanvas.drawPaint(mLFV._paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, consuming every event.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mAnimation == 0) {
				// Hit-tests the grid anchored to the bottom: the column comes from x in cell
				// widths, and row i spans from getHeight() − h × (5 − i) down to the next row.
				for (int i = 0; i < 5; i++) {
					for (int j = 0; j < 6; j++) {
						if ((event.getX() >= mPuzzle[0].getWidth() * j && event.getX() < mPuzzle[0].getWidth() * (j + 1))
								&& (event.getY() >= getHeight() - mPuzzle[0].getHeight() * (5 - i)
										&& event.getY() < getHeight() - mPuzzle[0].getHeight() * (5 - (i + 1)))) {

							mPuzzleTouchNo = i * 6 + j;
							PUZZLE_PX_TOUCH = event.getX();
							PUZZLE_PY_TOUCH = event.getY();
							PUZZLE_PX = event.getX() - mPuzzle[0].getWidth() / 2;
							PUZZLE_PY = event.getY() - 90 * mScale;
							mPuzzleTouchType = mPS.get(mPuzzleTouchNo)._type;
							mPuzzleMoving = 1;
							mAvailableShow = 1;
							mAvailabilityNo = Util.getAvailabilityNo(mPuzzleTouchType);
							// The source cell is dimmed while its piece is carried.
							mPS.get(mPuzzleTouchNo)._paint.setAlpha(100);
							break;
						}
					}
				}
			} else {
				// A tap during the intro skips it.
				if (mFirstAnimation == 1) {
					endFirstAnim();
				}
			}
			if(mWin == true&&mSkip==true){
				mEV.cancelAnim();
			}
			if(mLose == true&&mSkip==true){
				mLFV.cancelAnim();
			}			
			break;
		case MotionEvent.ACTION_UP:
			if (mPuzzleMoving == 1) {
				startUp();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Finds the cell under the centre of the drawn piece, which sits above the finger, and
			// swaps into it when that cell differs from the current one.
			if (mPuzzleMoving == 1) {
				PUZZLE_VX = event.getX() - PUZZLE_PX_TOUCH;
				PUZZLE_VY = event.getY() - PUZZLE_PY_TOUCH;
				boolean loop = true;
				for (int i = 0; i < 5 && loop == true; i++) {
					for (int j = 0; j < 6; j++) {
						if ((PUZZLE_PX + PUZZLE_VX + mPuzzle[0].getWidth() / 2 >= mPuzzle[0].getWidth() * j
								&& PUZZLE_PX + PUZZLE_VX + mPuzzle[0].getWidth() / 2 < mPuzzle[0].getWidth() * (j + 1))
								&& (PUZZLE_PY + PUZZLE_VY + mPuzzle[0].getHeight() / 2 >= getHeight()
										- mPuzzle[0].getHeight() * (5 - i)
										&& PUZZLE_PY + PUZZLE_VY + mPuzzle[0].getHeight() / 2 < getHeight()
												- mPuzzle[0].getHeight() * (5 - (i + 1)))) {

							int move_no = i * 6 + j;
							if (mPuzzleTouchNo != move_no) {

								Sound.drop_move.play();

								HashMap<String, Integer> hm = new HashMap<String, Integer>();
								// Index + 1 counts as right and index − 1 as left; any other
								// smaller index is treated as up and any larger one as down, which
								// picks the arc used in setView.
								if (move_no == mPuzzleTouchNo + 1) {
									hm.put("move_type", 0);
								} else if (move_no == mPuzzleTouchNo - 1) {
									hm.put("move_type", 1);
								} else if (move_no < mPuzzleTouchNo) {
									hm.put("move_type", 2);
								} else if (move_no > mPuzzleTouchNo) {
									hm.put("move_type", 3);
								}
								hm.put("touch_no", mPuzzleTouchNo);
								hm.put("move_no", move_no);
								hm.put("count", 0);
								mReplace.add(hm);

								// The logical types swap at once so that check() sees the final
								// board; _typeVisible catches up when the animation reaches frame
								// 3.
								int toch_type = mPS.get(mPuzzleTouchNo)._type;
								int move_type = mPS.get(move_no)._type;

								mPS.get(mPuzzleTouchNo)._type = move_type;
								mPS.get(move_no)._type = toch_type;

								mAvailableShow = 0;
								mPuzzleTouchNo = move_no;

								// The first swap of a drag starts the time limit.
								if (mTimeFlg == 0) {
									mTimeFlg = 1;
									mStartTime = System.currentTimeMillis();
									mPBVTime._value = 1.0f;
								}
							}
							loop = false;
							break;
						}
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Ends a drag, on finger-up or timeout: finishes every pending swap at once, resets per-turn
	 * state, locks input and hands the board to checkPuzzle.
	 */
	private void startUp() {

		// A turn is used only if at least one swap happened, and the count never goes below 0.
		if (mAvailableShow == 0) {
			if (mTurn > 0) {
				mTurn = mTurn - 1;
			}
		}

		mPuzzleMoving = 0;
		mAvailableShow = 0;
		mTimeFlg = 0;
		PUZZLE_VX = 0;
		PUZZLE_VY = 0;

		int i;
		for (i = 0; i < mReplace.size(); i++) {
			int toch = mReplace.get(i).get("touch_no");
			int move = mReplace.get(i).get("move_no");

			mPS.get(toch).setDefault();
			mPS.get(move).setDefault();

			int toch_type = mPS.get(toch)._type;
			int move_type = mPS.get(move)._type;

			mPS.get(toch)._typeVisible = toch_type;
			mPS.get(move)._typeVisible = move_type;

			if (i == mReplace.size() - 1) {
				mReplace.clear();
			}
		}
		for (i = 0; i < mPS.size(); i++) {
			mPS.get(i)._paint.setAlpha(255);
		}

		for (i = 0; i < mHPV.length; i++) {
			mHPV[i].initAnimation();
		}

		for (i = 0; i < mHero.length; i++) {
			mHero[i].initAnimation();
		}

		mAnimation = 1;
		mDamageValue = 0;
		mRecoveryValue = 0;
		mComboFlg = 0;
		mHeroAttackFlg = 0;
		mComboCnt = 0;
		mDarklyEnd = 0;
		
		//回復関連
		mRecoveryFlg =0;
		mRecoveryAnimeCnt =0;
		
		Arrays.fill(mElementFade,0);
		mRecovery.init();
		
		mComboNos.clear();// コンボ倍率配列を消す
		mDamagePaint.setAlpha(255);
		((BattleActivity) mContext).disableItem();
		checkPuzzle(0);
		
	}

	/**
	 * With matches, fading starts from the last group. Without matches, a turn that had matches or
	 * has no turns left dims the board before handing over; otherwise input is unlocked at once.
	 */
	private void checkPuzzle(int flg) {
		if (check() == true) {// 消せるパズルがある
			mFadeAnimeCnt = FADE_COUNT;// パズルが消滅するアニメーションをセット
			mFadeCnt = mPuzzleHorizon.size(); // 消えるパズルの組数をカウンターに設定

			mHeroAttackFlg = 1;// 攻撃フラグをセット

		} else {
			if (mHeroAttackFlg == 1 || mTurn == 0) {
				mDarklyCnt = FADE_COUNT;
			} else {
				mTurnNo.clear();
				mTurnNo = getDigitArray(mTurn);
				endAnimation();
			}
		}
	}

	/**
	 * check() has already written the post-fall types, so this lifts each moving piece up by the
	 * rows it will fall and shows its new type at full alpha; the fall frames then bring it down
	 * to its cell.
	 */
	private void initFall() {
		int i;
		for (i = 0; i < mFallColumn.length; i++) {
			for (int j = 0; j < mFallColumn[i]; j++) {
				int no = j * 6 + i;
				mPS.get(no)._py = mPS.get(no)._py - (mPuzzle[0].getHeight() * mFallColumn[i]);
				mPS.get(no)._typeVisible = mPS.get(no)._type;
				mPS.get(no)._paint.setAlpha(255);
			}
		}

		for (i = 0; i < mFallList.length; i++) {
			if (mFallList[i] != 0 && mFallList[i] != 9) {
				int no = i + mFallList[i] * 6;
				mPS.get(no)._py = mPS.get(no)._py - (mPuzzle[0].getHeight() * mFallList[i]);
				mPS.get(no)._typeVisible = mPS.get(no)._type;
				mPS.get(no)._paint.setAlpha(255);
			}
		}

		mFallAnimeCnt = FALL_COUNT;

	}

	/**
	 * Finds every run of three or more, merges crossing runs, scores each group, computes and
	 * applies the fall, and returns whether anything matched. Scoring must come before the fall
	 * step, because the fall step rewrites _type.
	 */
	private boolean check() {

		// 横3つ以上の同じパズルを検出
		mPuzzleHorizon.clear();
		mChecked.clear();
		int i;
		for (i = 0; i < 5; i++) {
			for (int j = 0; j < 4; j++) {// 3つ並べられる開始位置のみ
				int no = i * 6 + j;
				boolean isChecked = false;
				for (int l = 0; l < mChecked.size(); l++) {
					if (mChecked.get(l) == no) {
						isChecked = true;
						break;
					}
				}
				if (isChecked != true) {

					// k stays inside the row: no + k reaches column 5 at most.
					for (int k = 1; k <= 5 - j; k++) {// 内側ループ
						int i1 = mPS.get(no)._type;
						int i2 = mPS.get(no + k)._type;

						if (i1 != i2) {
							break;
						} else {
							// 横に3つ同じものがあるとき
							if (k == 2) {
								ArrayList<Integer> mCombo = new ArrayList<Integer>();
								mCombo.add(no);
								mCombo.add(no + 1);
								mCombo.add(no + 2);
								mPuzzleHorizon.add(mCombo);

								mChecked.add(no);
								mChecked.add(no + 1);
								mChecked.add(no + 2);
							} else

							// 横に4つ以上同じものがあるとき
							if (k >= 3) {
								mPuzzleHorizon.get(mPuzzleHorizon.size() - 1).add(no + k);
								mChecked.add(no + k);
							}
						}
					}// 内側ループここまで

				}

			}
		}

		// 縦3つ以上の同じパズルを検出
		mPuzzleVertical.clear();
		mChecked.clear();
		for (i = 0; i < 3; i++) {// 3つ並べられる開始位置のみ
			for (int j = 0; j < 6; j++) {
				int no = i * 6 + j;
				boolean isChecked = false;
				for (int l = 0; l < mChecked.size(); l++) {
					if (mChecked.get(l) == no) {
						isChecked = true;
						break;
					}
				}
				if (isChecked != true) {
					// k ≤ 4 − i keeps k × 6 + no inside row 4.
					for (int k = 1; k <= 4 - i; k++) {// 内側ループ
						int i1 = mPS.get(no)._type;
						int i2 = mPS.get(k * 6 + no)._type;

						if (i1 != i2) {
							break;
						} else {
							// 縦に3つが同じ場合
							if (k == 2) {
								ArrayList<Integer> mCombo = new ArrayList<Integer>();
								mCombo.add(no);
								mCombo.add(no + 6);
								mCombo.add(no + 12);
								mPuzzleVertical.add(mCombo);

								mChecked.add(no);
								mChecked.add(no + 6);
								mChecked.add(no + 12);
							} else
							// 縦に4つ以上同じものがあるとき
							if (k >= 3) {
								mPuzzleVertical.get(mPuzzleVertical.size() - 1).add(no + 6 * k);

								mChecked.add(no + 6 * k);
							}
						}
					}// 内側ループここまで

				}
			}
		}

		// 横と交差する縦の組は横の組にまとめ、交差しない縦の組はそのまま追加する
		for (int v1 = 0; v1 < mPuzzleVertical.size(); v1++) {
			boolean checked = true;
			for (int v2 = 0; v2 < mPuzzleVertical.get(v1).size() && checked == true; v2++) {
				for (int h1 = 0; h1 < mPuzzleHorizon.size() && checked == true; h1++) {
					for (int h2 = 0; h2 < mPuzzleHorizon.get(h1).size(); h2++) {
						if (mPuzzleVertical.get(v1).get(v2) == mPuzzleHorizon.get(h1).get(h2)) {
							for (int v3 = 0; v3 < mPuzzleVertical.get(v1).size(); v3++) {
								if (v3 != v2) {// 横の時の交差点if文

									mPuzzleHorizon.get(h1).add(mPuzzleVertical.get(v1).get(v3));
								}
							}
							checked = false;
							break;
						}
					}
				}
				if (checked == true && v2 == mPuzzleVertical.get(v1).size() - 1) {
					mPuzzleHorizon.add(mPuzzleVertical.get(v1));
				}

			}
		}

		// nextInt(11) − 5 gives −5 to +5 percent; for example, attack 100 with −3 gives power 97.
		int attack = (Integer) Util.mLevelInfo.get(PrefDAO.getLevel(mContext) - 1).get("attack");
		for (i = 0; i < mPuzzleHorizon.size(); i++) {
			int type = mPS.get(mPuzzleHorizon.get(i).get(0))._type;

			//攻撃力のブレ幅を指定（マジックナンバーは％）
			float rnd = (mRndom.nextInt(11) - 5) / 100f;
			
			//整数で値を出す。
			int power=(int) (attack + attack * rnd);

			// fade adds earlier groups of the same type this turn: a 3-group and then a 4-group of
			// type 0 score the second with fade 7. Type 5 uses getAttackMultiply2 instead.
			int fade=mPuzzleHorizon.get(i).size();
			if(mElementFade[type]>0){
				fade=fade+mElementFade[type];
			}
			mElementFade[type]=fade;
			
			float am;
			if(type!=5){
				am=Util.getAttackMultiply(fade);
			}else{
				am=Util.getAttackMultiply2(fade);
			}
			
			int value=(int) (power*am);
			// The value is queued on that type's HeroPowerView, and the hero of that type is
			// marked to animate.
			mHPV[type]._attackNos.add(value);
			
			mHero[type]._animeStart = 1;
			if (mComboFlg == 0) {
				mComboFlg = 1;
			} else {
				mComboNos.add(Util.getChainMultiply(mPuzzleHorizon.get(i).size()));
			}
		}

		// 落下処理
		mFallColumn = new int[6];// 列ごとに何個消えたか
		mFallList = new int[30];// 0:落ちない 1~:落ちる段数 9:消える

		// For each column, top to bottom, each cleared cell's type is bubbled to the top by
		// swapping upward. Every piece it passes gets one more row to fall, and the top cell takes
		// a random type not in mDelete. Example: clearing row 2 gives rows 0 and 1 a drop of 1 and
		// a new piece in row 0.
		for (int h = 0; h < 6; h++) {
			int down_cnt = 0;
			for (int v = 0; v < 5; v++) {
				int no = v * 6 + h;
				boolean loop = true;

				for (i = 0; i < mPuzzleHorizon.size(); i++) {
					for (int j = 0; j < mPuzzleHorizon.get(i).size(); j++) {
						if (mPuzzleHorizon.get(i).get(j) == no) {
							mFallList[no] = 9;
							down_cnt++;
							for (int k = 0; k < 5; k++) {
								if (no - (k + 1) * 6 < 0) {// 入れ替え用パズルがない場合

									int rnd = 0;
									boolean loop2 = true;
									while (loop2 == true) {
										loop2 = false;
										rnd = mRndom.nextInt(6);
										for (int del = 0; del < mDelete.size(); del++) {
											if (rnd == mDelete.get(del)) {
												loop2 = true;
											}
										}
									}
									mPS.get(no - k * 6)._type = rnd;
									break;
								} else {
									int type1 = mPS.get(no - (k * 6))._type;
									int type2 = mPS.get(no - ((k + 1) * 6))._type;
									mPS.get(no - (k * 6))._type = type2;
									mPS.get(no - ((k + 1) * 6))._type = type1;
									// Cleared cells keep 9 rather than counting a drop.
									if (mFallList[no - ((k + 1) * 6)] != 9) {
										mFallList[no - ((k + 1) * 6)]++;
									}
								}
							}
							loop = false;
							break;
						}
					}
					if (loop == false) {
						break;
					}
				}
			}

			mFallColumn[h] = down_cnt;
		}

		// タッチしていたパズルを含む組を末尾と入れ替え、最初に消えるようにする
		for(int x=0;x<mPuzzleHorizon.size();x++){
			for(int y=0;y<mPuzzleHorizon.get(x).size();y++){
				if(mPuzzleHorizon.get(x).get(y)==mPuzzleTouchNo){
					ArrayList<Integer>tmp=mPuzzleHorizon.get(mPuzzleHorizon.size()-1);
					mPuzzleHorizon.set(mPuzzleHorizon.size()-1,mPuzzleHorizon.get(x)); 
					mPuzzleHorizon.set(x, tmp);
					break;
				}
			}
			
		}

		if (mPuzzleHorizon.size() > 0) {
			return true;
		} else {
			return false;
		}

	}

	
	/**
	 * Applies mDamageValue to the enemy and starts its bar animation, then, when there is a heal,
	 * raises hero HP up to the maximum and starts the heal display. Enemy HP is not clamped, so it
	 * can go below 0, which sets mWin.
	 */
	private void attackHero(){
		//自分の攻撃
		mEnemyHpNowW = mEnemyHpNow;
		mEnemyHpNow = mEnemyHpNow - mDamageValue;
		mEnemyDamageCnt = DAMAGE_COUNT_ENEMY;
		
		//回復
		if(mRecoveryValue>0||mRecoveryFlg==1){
		mHeroHpNowW = mHeroHpNow;
		// For example, 450 of 500 healed by 125 stops at 500, though the digits still show 125.
		if (mHeroHpNow + mRecoveryValue > mHeroHpMax) {
			mHeroHpNow = mHeroHpMax;
		} else {
			mHeroHpNow = mHeroHpNow + mRecoveryValue;
		}

		Sound.recovery.play();
		mHeroHpNowPB.clear();
		mHeroHpNowPB = getDigitArray(mHeroHpNow);

		int x = 0;
		int i;
		for (i = 0; i < mHeroHpNowPB.size(); i++) {
			x = x + mWhiteNos[mHeroHpNowPB.get(i)].getWidth();
		}

		HERO_HP_NOW_PX = HERO_HP_MAX_PX - mSlash.getWidth() - x;
		mHeroRecovery.clear();
		mHeroRecovery = getDigitArray(mRecoveryValue);
		mDamagePaint.setAlpha(255);
		mHeroRecoveryCnt = DAMAGE_COUNT;
		
		x=mPlus.getWidth();
		for (i = 0; i < mHeroRecovery.size(); i++) {
			x = x + mWhiteNos[mHeroRecovery.get(i)].getWidth();
		}
		// Centres the plus sign and the digits together.
		HERO_DAMAGE_PX = (getWidth() - x) / 2;
		
		mHPV[5]._show=0;
		
		}
		//Win
		if (mEnemyHpNow <= 0) {
			mWin = true;
		}
	}
	
	// 敵からのダメージ
	public void attackEnemy(int senseFlg) {
		/* ダメージ計算方式　乱数(max-min)+min=ダメージ */
		// 攻撃力の範囲を指定
		int min = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("attack_min");
		int max = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("attack_max");
		// mDefenseにより防御力に倍率がかかる
		int defense = (Integer) Util.mLevelInfo.get(PrefDAO.getLevel(mContext) - 1).get("defense");
		defense=defense *mDefense;
		
		mEnemyAttack = mRndom.nextInt(max - min + 1) + min;
		mDamage = mEnemyAttack - defense;//実際に与えたダメージ  
		mHeroHpNowW = mHeroHpNow;
		
		if (mDamage < 0) {
			mDamage = 0;
		}
		
		// senseは最大HPに対する割合(%)のダメージ
		if(senseFlg==1){
			int sense = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("sense");
			mDamage=(int) (mHeroHpMax * (sense/100f));
			mSense=1;
		}
		
		mHeroHpNow = mHeroHpNow - mDamage;
		Sound.damage.play();
		mHeroDamage.clear();
		mHeroDamage = getDigitArray(mDamage);
		mDamagePaint.setAlpha(255);
		mHeroDamageCnt = DAMAGE_COUNT;

		int x = 0;
		int i;
		for (i = 0; i < mHeroDamage.size(); i++) {
			x = x + mRedNos[mHeroDamage.get(i)].getWidth();
		}

		HERO_DAMAGE_PX = (getWidth() - x) / 2;

		mHeroHpNowPB.clear();
		// Displayed HP never goes below 0, so no minus sign reaches getDigitArray.
		if (mHeroHpNow <= 0) {
			mHeroHpNowPB = getDigitArray(0);
		} else {
			mHeroHpNowPB = getDigitArray(mHeroHpNow);
		}
		x = 0;
		for (i = 0; i < mHeroHpNowPB.size(); i++) {
			x = x + mWhiteNos[mHeroHpNowPB.get(i)].getWidth();
		}

		HERO_HP_NOW_PX = HERO_HP_MAX_PX - mSlash.getWidth() - x;

		if (mHeroHpNow <= 0) {
			mLose = true;
		}
	}

	/**
	 * Splits a number into decimal digits, most significant first: 305 gives [3, 0, 5]. The
	 * argument must be 0 or more, since Integer.valueOf would throw on a minus sign.
	 */
	public ArrayList<Integer> getDigitArray(int num) {
		ArrayList<Integer> digitArray = new ArrayList<Integer>();
		String digit = String.valueOf(num);
		int cnt = digit.length();
		for (int i = 0; i < cnt; i++) {
			digitArray.add(Integer.valueOf(String.valueOf(digit.charAt(i))));
		}
		return digitArray;
	}
	
	/**
	 * Starts the enemy intro; the board ignores touches until endFirstAnim runs, which a tap can
	 * trigger.
	 */
	public void startFirstAnim() {
		mFirstAnimation = 1;//TODO:要リファクタリング。
		mEV.startAnimation3();
	}
	
	/**
	 * Unlocks the board and items after the intro. If the stage's sense value is non-zero, it
	 * locks again at once and calls mEV.startAnimation2(1), where the turn-end paths pass 0.
	 */
	public void endFirstAnim(){
		mAnimation = 0; //TODO:AnimationNoに変更
		mFirstAnimation = 0;
		int i;
		for (i = 0; i < mPS.size(); i++) {
			mPS.get(i)._paint.setAlpha(255);
		}
		mEV._paint.setAlpha(255);
		for (i = 0; i < mHero.length; i++) {
			mHero[i].setDefault();
		}
		((BattleActivity) mContext).enableItem();
		
		// 開幕攻撃処理
		int sense = (Integer) Util.mEnemyInfo.get(Util.STAGE_NO).get("sense");

		if (sense != 0) {
			mAnimation = 1;
			for (i = 0; i < mPS.size(); i++) {
				mPS.get(i)._paint.setAlpha(84);
			}
			mEV.startAnimation2(1);
		}
		
	}

	/**
	 * Loads prefix0 … prefix9 into b[0..9], scaled by mScale × scale; for example, red_3 goes into
	 * mRedNos[3].
	 */
	private void setNumbers(String prefix, Bitmap[] b, float scale) {
		for (int i = 0; i < 10; i++) {
			int id = getResources().getIdentifier(prefix + i, "drawable", mContext.getPackageName());
			b[i] = BitmapFactory.decodeResource(getResources(), id);
			b[i] = Bitmap.createScaledBitmap(b[i], (int) (b[i].getWidth() * mScale * scale),
					(int) (b[i].getHeight() * mScale * scale), true);
		}
	}
	
	/**
	 * Returns control to the player: unlocks touches, undims the board and enables items.
	 */
	private void endAnimation(){
		mAnimation = 0; //TODO:AnimationNoに変更

		for (int i = 0; i < mPS.size(); i++) {
			mPS.get(i)._paint.setAlpha(255);
		}
		
		((BattleActivity) mContext).enableItem();
	}

	/**
	 * Locks and dims, then applies the item. Heals 1–3 and attack 12 go through attackHero, whose
	 * enemy bar animation unlocks input when it ends, or hands over to the enemy when no turns are
	 * left; the other items unlock at once. With max HP 500, items 1–3 heal 125, 250 or 500.
	 */
	public void startItem(int item_no) {
		mAnimation = 1;
		mDamageValue = 0;
		mRecoveryValue = 0;

		for (int i = 0; i < mPS.size(); i++) {
			mPS.get(i)._paint.setAlpha(84);
		}

		switch (item_no) {
		case 1:
			mRecoveryValue = (mHeroHpMax / 4);
			attackHero();
			break;
		case 2:
			mRecoveryValue = (mHeroHpMax / 2);
			attackHero();
			break;
		case 3:
			mRecoveryValue = mHeroHpMax;
			attackHero();
			break;
		case 4:
			Sound.puzzle_fade.play();
			mDefense = 2;
			endAnimation();
			break;			
		case 5:
			Sound.puzzle_fade.play();
			// Removes type 0 from future refills; items 6–10 do the same for types 1–5.
			mDelete.add(0);
			endAnimation();
			break;
		case 6:
			Sound.puzzle_fade.play();
			mDelete.add(1);
			endAnimation();
			break;
		case 7:
			Sound.puzzle_fade.play();
			mDelete.add(2);
			endAnimation();
			break;
		case 8:
			Sound.puzzle_fade.play();
			mDelete.add(3);
			endAnimation();
			break;
		case 9:
			Sound.puzzle_fade.play();
			mDelete.add(4);
			endAnimation();
			break;
		case 10:
			Sound.puzzle_fade.play();
			mDelete.add(5);
			endAnimation();
			break;
		case 11:
			Sound.puzzle_fade.play();
			mTurn = mTurn + 3;
			mTurnNo = getDigitArray(mTurn);
			endAnimation();			
			break;
		case 12:
			Sound.attack.play();
			// Deals 30 percent of the enemy's current HP, so 1000 gives 300.
			mDamageValue = (int) (mEnemyHpNow * 0.3f);
			attackHero();
			mEV.startAnimation();			
			break;
		}
	}

	/**
	 * Drops references to most bitmaps and helper views so the runtime can reclaim them, asks for
	 * garbage collection, and prints the Java heap in use and the native heap allocated. setView
	 * and doDraw read these fields, so this belongs after the frame loop has stopped.
	 */
	public void releaseBitmap() {

		mEV._bitmap = null;
		Arrays.fill(mTurnNos, null);
		Arrays.fill(mRedNos, null);
		Arrays.fill(mWhiteNos, null);
		Arrays.fill(mBlueNos, null);
		Arrays.fill(mGreenNos, null);
		Arrays.fill(mYellowNos, null);
		Arrays.fill(mPurpleNos, null);
		Arrays.fill(mPinkNos, null);
		Arrays.fill(mPuzzle, null);
		Arrays.fill(mHero, null);
		mCombo = null;
		mPBVEnemy=null;
		mPBVHero._b1=null;
		mPBVHero._b2=null;

		Arrays.fill(mAvailability, null);

		System.gc();

		final Runtime runtime = Runtime.getRuntime();
		System.out.println("usedMemory = " + (int) (runtime.totalMemory() - runtime.freeMemory()));
		System.out.println("ネイティブ = " + Debug.getNativeHeapAllocatedSize());
	}
	
}
