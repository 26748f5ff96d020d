/*
 * Static helpers for a puzzle battle game. The loaders read four CSV assets into shared lists of
 * string-keyed maps, one map per line. The battle helpers use STAGE_NO to pick a row from
 * mEnemyInfo or mEnemyInfo2, so setEnemyInfo and setEnemyInfo2 must have run before those rows are
 * read. Other helpers scale sizes and margins from a SUPPORTSIZEX-wide design to the display
 * width, clear drawables from views, and set up a WebView whose link clicks open outside the app.
 * Each loader call replaces its list rather than appending to it.
 */
package com.fenvilix.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnovo.puzzledragon.R;
import com.selnovo.puzzledragon.db.Sound;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * Keys for each level.csv row map; they only need to be unique within one map, so E_HP can
	 * share the "hp" string.
	 */
	public static final String L_LEVEL = "level";
	public static final String L_EMP = "emp";
	public static final String L_HP = "hp";
	public static final String L_ATTACK = "attack";
	public static final String L_DEFENSE = "defense";


	/**
	 * Keys for enemy.csv row maps; E_NUMBER is reused for the first column of enemy2.csv.
	 */
	public static final String E_NUMBER = "number";
	public static final String E_STAGE_NAME = "stage_name";
	public static final String E_SERIF = "serif";
	public static final String E_HP = "hp";
	public static final String E_ATTACK_MIN = "attack_min";
	public static final String E_ATTACK_MAX = "attack_max";
	public static final String E_SENSE = "sense";
	public static final String E_TURN1 = "turn1";
	public static final String E_TURN2 = "turn2";
	public static final String E_ITEM = "item";
	public static final String E_MUSIC = "music";
	public static final String E_STAGE_ID = "stage_id";
	public static final String E_EMP = "emp";
	public static final String E_MONEY = "money";


	/**
	 * Keys for enemy2.csv rows; ELEMENT1..6 hold the availability codes that getAvailability reads
	 * for element types 0..5.
	 */
	public static final String E_NAME = "name";
	public static final String E_ELEMENT1 = "element1";
	public static final String E_ELEMENT2 = "element2";
	public static final String E_ELEMENT3 = "element3";
	public static final String E_ELEMENT4 = "element4";
	public static final String E_ELEMENT5 = "element5";
	public static final String E_ELEMENT6 = "element6";

	public static final String E_DESC = "desc";



	public static final String I_NUMBER = "number";
	public static final String I_NAME = "name";
	public static final String I_DESC = "desc";
	public static final String I_PRICE = "price";



	/**
	 * SUPPORTSIZEX is the divisor for every scale factor below; it is not final, so changing it
	 * changes all later scaling.
	 */
	public static int SUPPORTSIZEX = 640;
	public static int SUPPORTSIZEY = 960;

	public static int STAGE_PAGE = 1;
	/**
	 * Position in mEnemyInfo and mEnemyInfo2, not a value of E_NUMBER; it defaults to 0, the first
	 * loaded row.
	 */
	public static int STAGE_NO;

	public static int NEW_STAGE;


	/**
	 * Linear in fade: 3 gives 1.0 and each extra step adds 0.2, so 5 gives 1.4; values below 3
	 * lower it, so 0 gives 0.4.
	 */
	public static float getAttackMultiply(int fade){
		return 1.0F + (fade - 3) * 0.2F;
	}

	/**
	 * Ignores its argument and always returns 1.2.
	 */
	public static float getChainMultiply(int fade){
		return 1.2F;
	}

	/**
	 * Same 0.2 slope as getAttackMultiply but one higher: 3 gives 2.0 and 5 gives 2.4.
	 */
	public static float getAttackMultiply2(int fade){
	return 2.0F + (fade - 3) * 0.2F;
	}

	/**
	 * Maps the current stage's availability code for this element to a damage factor. Example: if
	 * element3 is 4, type 2 gives 0.5. A type outside 0..5 yields code 9, which falls to the
	 * default 1.0.
	 */
	public static float getTypeMultiply(int type){
		switch (getAvailability(type)){
		case 0:
			return 0.0F;
		case 1:
			return 2.0F;
		case 2:
			return 1.5F;
		case 3:
			return 1;
		case 4:
			return 0.5F;
		case 5:
			return 0.25F;
		default:
			return 1.0F;
		}
	}

	/**
	 * Reads column type+1 of the mEnemyInfo2 row at STAGE_NO. A type outside 0..5 returns 9
	 * without touching the list. If STAGE_NO is past the end of the list, an
	 * IndexOutOfBoundsException is thrown.
	 */
	public static int getAvailability(int type){
		int availability = 9;
		switch (type){
		case 0:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT1);
			break;
		case 1:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT2);
			break;
		case 2:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT3);
			break;
		case 3:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT4);
			break;
		case 4:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT5);
			break;
		case 5:
			availability = (Integer) mEnemyInfo2.get(Util.STAGE_NO).get(E_ELEMENT6);
			break;
		}

		return availability;
	}

	/**
	 * Ranks the code by its multiplier strength: code 1 (2.0x) gives 5 and code 5 (0.25x) gives 1.
	 * Code 0 (no damage) stays 0, and any other code gives 9.
	 */
	public static int getAvailabilityNo(int type){
		int No = 9;
		switch (getAvailability(type)) {
		case 0:
			No = 0;
			break;
		case 1:
			No = 5;
			break;
		case 2:
			No = 4;
			break;
		case 3:
			No = 3;
			break;
		case 4:
			No = 2;
			break;
		case 5:
			No = 1;
			break;
		}
		return No;
	}

	/**
	 * Only E_MUSIC values 1..8 create a new player for Sound.battle; the lines after the switch
	 * use whatever Sound.battle then holds.
	 */
	public static void startBattleSound(Context c){
		switch ((Integer)mEnemyInfo.get(Util.STAGE_NO).get(E_MUSIC)){
		case 1:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_1));
			break;
		case 2:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_2));
			break;
		case 3:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_3));
			break;
		case 4:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_4));
			break;
		case 5:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_5));
			break;
		case 6:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_6));

			break;
		case 7:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_7));
			break;
		case 8:
			Sound.battle = new Sound._MP(MediaPlayer.create(c, R.raw.battle_8));
			break;
		}
		// Looping keeps the battle track playing until it is stopped elsewhere.
		Sound.battle._mp.setLooping(true);
		Sound.battle.start();
	}

	/**
	 * Dropping the background drawable means the view no longer holds a reference to it.
	 */
	public static void cleanView(View v) {
		v.setBackgroundDrawable(null);
	}

	/**
	 * Clears the foreground image first, then the background through cleanView.
	 */
	public static void cleanImageView(ImageView v) {
		v.setImageDrawable(null);
		Util.cleanView(v);
	}

	/**
	 * Stops loading and detaches both clients so no callback reaches the app after destroy().
	 * clearCache(true) also removes cached files on disk.
	 */
	public static void cleanWebView(WebView v) {
		v.stopLoading();
		v.setWebChromeClient(null);
		v.setWebViewClient(null);
		v.clearCache(true);
		v.destroy();
		cleanView(v);
	}

	/**
	 * Only direct children are handled. A child ViewGroup loses just its background, and its own
	 * children are left untouched.
	 */
	public static void cleanViewGroup(ViewGroup v) {
		int length = v.getChildCount();
		for (int i=0; i<length; i++) {
			View child = v.getChildAt(i);
			if (child instanceof ImageView)
				cleanImageView((ImageView)child);
			else if (child instanceof WebView)
				cleanWebView((WebView)child);
			else
				Util.cleanView(child);
		}
		Util.cleanView(v);
	}



	// Scales a size laid out for a SUPPORTSIZEX-wide screen to the display width
	public static int getImageSize(Context context, int size){
		// Example: a 1080-pixel-wide display gives scale 1.6875, so size 100 becomes 168 after the
		// fraction is cut off.
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float)disp.getWidth() / (float)SUPPORTSIZEX ;
		int ret = (int)(size * scale) ;
		return ret;
	}

	/**
	 * Same factor as getImageSize, returned without rounding so callers can scale floats
	 * themselves.
	 */
	public static float getScaleSize(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		float scale = (float)disp.getWidth() / (float)SUPPORTSIZEX ;
		return scale;
	}

	/**
	 * Raw pixel width of the default display.
	 */
	public static int getDispalayWidth(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getWidth();
	}

	/**
	 * Raw pixel height of the default display.
	 */
	public static int getDispalayHeight(Context context){
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		return disp.getHeight();
	}

	/**
	 * findViewById returns null for an id not in the current layout, which makes the call below
	 * throw.
	 */
	public static void setImageSize(Activity act, int resId, int width, int height){
		View v = act.findViewById(resId);
		setImageSize(act, v ,width, height);
	}

	/**
	 * -1 keeps that dimension's current value, so (act, v, -1, 200) resizes only the height.
	 * setLayoutParams reapplies the params so the change is laid out.
	 */
	public static void setImageSize(Activity act, View v, int width, int height){
		ViewGroup.LayoutParams params = v.getLayoutParams();
		if(width != -1){
			params.width = getImageSize(act, width);
		}
		if(height != -1){
			params.height = getImageSize(act, height);
		}
		v.setLayoutParams(params);
	}


	// Sets the scaled left/top margins
	public static void setPosition(Activity act, int resId, int x, int y){
		View v = act.findViewById(resId);
		setPosition(act, v ,x, y);
	}

	public static void setPosition(Activity act, View v, int x, int y){

		// The cast needs the view's parent to be a RelativeLayout, or it throws
		// ClassCastException. The right and bottom margins are left as they were.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

		params.leftMargin = getImageSize(act, x);
		params.topMargin = getImageSize(act, y);

		v.setLayoutParams(params);
	}

	// Sets the scaled left/bottom margins
	public static void setPositionB(Activity act, View v, int x, int y){

		// Top and right margins keep their current values.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

		params.leftMargin = getImageSize(act, x);
		params.bottomMargin = getImageSize(act, y);

		v.setLayoutParams(params);
	}


	// Sets the scaled right/top margins
	public static void setPositionR(Activity act, View v, int x, int y){

		// Left and bottom margins keep their current values.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

		params.rightMargin = getImageSize(act, x);
		params.topMargin = getImageSize(act, y);

		v.setLayoutParams(params);
	}


	// Sets the scaled right/bottom margins
	public static void setPositionBR(Activity act, View v, int x, int y){

		// Left and top margins keep their current values.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();

		params.rightMargin = getImageSize(act, x);
		params.bottomMargin = getImageSize(act, y);

		v.setLayoutParams(params);
	}






	/**
	 * Divides by density and truncates: at density 2.0, 75 px gives 37 dp.
	 */
	public static int pixelToDp(Context context, int px){
        float d = context.getResources().getDisplayMetrics().density;
        int ret = (int) (px / d);
        return ret;
	}


	/**
	 * Multiplies by density and truncates: at density 1.5, 11 dp gives 16 px.
	 */
	public static int dpToPixel(Context context, int dp){
        float d = context.getResources().getDisplayMetrics().density;
        int ret = (int) (dp * d);
        return ret;
	}


	/**
	 * Looks the name up in this app's own package; getIdentifier returns 0 when nothing matches.
	 */
	public static int getId(Context ctx, String name, String type){
        Resources res = ctx.getResources();
        int resId = res.getIdentifier(name, type, ctx.getPackageName());
        return resId;
	}


	public static int getDrawableId(Context ctx, String name){
		return getId(ctx, name, "drawable");
	}


	public static int getRawId(Context ctx, String name){
		return getId(ctx, name, "raw");
	}




	/**
	 * Sets the initial zoom as a percentage of a 320-pixel-wide page. Example: width 640 on a
	 * 1080-pixel display gives imageWidth 1080, so the scale is 337.5 and setInitialScale gets
	 * 337.
	 */
	public static void setupWebView(final Activity act,int stringId, int width){
		int imageWidth = getImageSize(act, width);

	    Double scale =  (Double.valueOf(imageWidth) / Double.valueOf(320)) * 100;
		WebView v = (WebView)act.findViewById(R.id.webview);
	    v.setInitialScale(scale.intValue());	// WebViewの内容をコンテンツにあわせる
	    v.getSettings().setJavaScriptEnabled(true);	//JavaScriptを利用する
	    // Link clicks open in another app. The stock browser activity is tried first; if starting
	    // it throws, a plain ACTION_VIEW intent lets the system choose. Returning true stops the
	    // WebView from loading the link itself.
	    v.setWebViewClient( new WebViewClient(){
		    @Override
		    public boolean shouldOverrideUrlLoading( WebView view, String url )
		    {
			    Uri uri = Uri.parse( url );
			    try
			    {
				    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
				    act.startActivity( intent );
			    }
			    catch( Exception e )
			    {
				    Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				    act.startActivity( intent );
			    }
			    return true;
		    }
	    });

	    // The URL comes from a string resource, not from a literal.
	    v.loadUrl(act.getString(stringId));
	}


	/**
	 * Rows of level.csv in file order; the list stays null until setLevelInfo runs.
	 */
	public static ArrayList<HashMap<String, Object>> mLevelInfo = null;

	public static void setLevelInfo(Context context){

		mLevelInfo = new ArrayList<HashMap<String, Object>>();
		String Strline;
		try {
			InputStream is = context.getResources().getAssets().open("level.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((Strline = br.readLine()) != null) {
				// Blank lines are skipped, and lines with fewer than four commas fail the match
				// below and are dropped.
				if(!Strline.equals("")){
					// Greedy groups push any extra comma into group 1, which makes Integer.valueOf
					// throw NumberFormatException. Only IOException is caught, so that exception
					// escapes the loader. Example: "3,120,50,10,8" gives level 3, emp 120, hp 50,
					// attack 10, defense 8.
					Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(Strline);
					if(m.find()){
						HashMap<String, Object> hm = new HashMap<String, Object>();

						hm.put(L_LEVEL, Integer.valueOf(m.group(1)));
						hm.put(L_EMP, Integer.valueOf(m.group(2)));
						hm.put(L_HP, Integer.valueOf(m.group(3)));
						hm.put(L_ATTACK, Integer.valueOf(m.group(4)));
						hm.put(L_DEFENSE, Integer.valueOf(m.group(5)));

						mLevelInfo.add(hm);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			// On a read error the list keeps the rows parsed so far.
			e.printStackTrace();
		}
	}


	/**
	 * Rows of enemy.csv, indexed by STAGE_NO in startBattleSound.
	 */
	public static ArrayList<HashMap<String, Object>> mEnemyInfo = null;

	public static void setEnemyInfo(Context context){

		mEnemyInfo = new ArrayList<HashMap<String, Object>>();
		String Strline;
		try {
			InputStream is = context.getResources().getAssets().open("enemy.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((Strline = br.readLine()) != null) {
				if(!Strline.equals("")){
					// A line needs exactly 13 commas. A comma inside the stage name or serif
					// shifts text into group 1, and the load throws NumberFormatException.
					Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(Strline);
					if(m.find()){
						HashMap<String, Object> hm = new HashMap<String, Object>();

						hm.put(E_NUMBER, Integer.valueOf(m.group(1)));
						hm.put(E_STAGE_NAME, m.group(2));
						hm.put(E_SERIF, m.group(3));
						hm.put(E_HP, Integer.valueOf(m.group(4)));
						hm.put(E_ATTACK_MIN, Integer.valueOf(m.group(5)));
						hm.put(E_ATTACK_MAX, Integer.valueOf(m.group(6)));
						hm.put(E_SENSE, Integer.valueOf(m.group(7)));
						hm.put(E_TURN1, Integer.valueOf(m.group(8)));
						hm.put(E_TURN2, Integer.valueOf(m.group(9)));
						hm.put(E_ITEM, Integer.valueOf(m.group(10)));
						hm.put(E_MUSIC, Integer.valueOf(m.group(11)));
						hm.put(E_STAGE_ID, Integer.valueOf(m.group(12)));
						hm.put(E_EMP, Integer.valueOf(m.group(13)));
						hm.put(E_MONEY, Integer.valueOf(m.group(14)));

						mEnemyInfo.add(hm);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Rows of enemy2.csv, indexed by STAGE_NO in getAvailability.
	 */
	public static ArrayList<HashMap<String, Object>> mEnemyInfo2 = null;

	public static void setEnemyInfo2(Context context){

		mEnemyInfo2 = new ArrayList<HashMap<String, Object>>();
		String Strline;
		try {
			InputStream is = context.getResources().getAssets().open("enemy2.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((Strline = br.readLine()) != null) {
				if(!Strline.equals("")){
					// Nine fields: number, name, six availability codes and desc. A comma in the
					// name or desc breaks parsing of the first field.
					Pattern p = Pattern.compile("(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(Strline);
					if(m.find()){
						HashMap<String, Object> hm = new HashMap<String, Object>();

						hm.put(E_NUMBER, Integer.valueOf(m.group(1)));
						hm.put(E_NAME, m.group(2));
						hm.put(E_ELEMENT1, Integer.valueOf(m.group(3)));
						hm.put(E_ELEMENT2, Integer.valueOf(m.group(4)));
						hm.put(E_ELEMENT3, Integer.valueOf(m.group(5)));
						hm.put(E_ELEMENT4, Integer.valueOf(m.group(6)));
						hm.put(E_ELEMENT5, Integer.valueOf(m.group(7)));
						hm.put(E_ELEMENT6, Integer.valueOf(m.group(8)));
						hm.put(E_DESC, m.group(9));

						mEnemyInfo2.add(hm);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}





	/**
	 * Rows of item.csv in file order; the list stays null until setItemInfo runs.
	 */
	public static ArrayList<HashMap<String, Object>> mItemInfo = null;

	public static void setItemInfo(Context context){

		mItemInfo = new ArrayList<HashMap<String, Object>>();
		String Strline;
		try {
			InputStream is = context.getResources().getAssets().open("item.csv");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			while ((Strline = br.readLine()) != null) {
				if(!Strline.equals("")){
					// Four fields: number, name, desc and price. The name and desc must not
					// contain commas, or the number field fails to parse.
					Pattern p = Pattern.compile("(.*),(.*),(.*),(.*)", Pattern.CASE_INSENSITIVE);
					Matcher m = p.matcher(Strline);
					if(m.find()){
						HashMap<String, Object> hm = new HashMap<String, Object>();

						hm.put(I_NUMBER, Integer.valueOf(m.group(1)));
						hm.put(I_NAME, m.group(2));
						hm.put(I_DESC, m.group(3));
						hm.put(I_PRICE, Integer.valueOf(m.group(4)));

						mItemInfo.add(hm);
					}
				}
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}











}
