/*
 * Holds the app's audio as static state. MediaPlayer wrappers (_MP) hold the longer tracks, and
 * index wrappers (_SP) hold short effects in one shared SoundPool. preloadAll must run before any
 * playback, because it stores the Context that the wrappers use to read the sound preference and
 * to reload. It also builds the pool, the home, after-battle and level-up players, and every
 * effect. The other track fields start as null here. Most wrapper calls react to an exception by
 * running preloadAll again, which replaces the static players and the pool with new ones. The
 * failed call itself is not retried.
 */
package com.selnovo.puzzledragon.db;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selnovo.puzzledragon.R;

public class Sound {

	public static _MP home_stage = null;
	public static _MP battle = null;
	public static _MP aflter = null;
	public static _MP lose = null;
	public static _MP win = null;
	public static _MP levelup = null;
	public static _MP shop = null;
	public static _MP shometu = null;
	public static _MP zukan = null;

	public static _SP attack = null;
	public static _SP charge = null;
	public static _SP damage = null;
	public static _SP drop_move = null;
	public static _SP puzzle_fade = null;
	public static _SP recovery = null;
	public static _SP button_start = null;
	public static _SP button = null;
	public static _SP buy = null;

	static Context sContext = null;
	public static SoundPool SP = null;

	public static void preloadAll(final Context context) {
		sContext = context;

		// Allows up to 30 effect streams to play at once on the music stream; the last argument is
		// the sample-rate quality, 0.
		SP = new SoundPool(30, AudioManager.STREAM_MUSIC, 0);

		home_stage = new _MP(MediaPlayer.create(context,
				R.raw.home_stage));
		aflter = new _MP(MediaPlayer.create(context,
				R.raw.aflter));
		levelup = new _MP(MediaPlayer.create(context,
				R.raw.levelup));
		// Only these two tracks loop; levelup plays once.
		home_stage._mp.setLooping(true);
		aflter._mp.setLooping(true);

		// load() returns a sound ID, not a stream. Each _SP keeps only that ID, so it is only
		// meaningful with the same SP instance that loaded it.
		attack = new _SP(SP.load(context, R.raw.attack,
				1));
		charge = new _SP(SP.load(context, R.raw.charge,
				1));
		damage = new _SP(SP.load(context, R.raw.damage,
				1));

		drop_move = new _SP(SP.load(context,
				R.raw.drop_move, 1));
		puzzle_fade = new _SP(SP.load(context,
				R.raw.puzzle_fade, 1));
		recovery = new _SP(SP.load(context,
				R.raw.recovery, 1));
		button_start = new _SP(SP.load(context,
				R.raw.button_start, 1));
		button = new _SP(SP.load(context, R.raw.button,
				1));
		buy = new _SP(SP.load(context, R.raw.buy, 1));
	}

	/**
	 * Each release sits in its own try block, so an exception from one player does not skip the
	 * rest. The pool is released after the players.
	 */
	public static void releaseAll() {
		if (home_stage != null) {
			try {
				home_stage.release();
			} catch (final Exception e) {
			}
		}
		if (aflter != null) {
			try {
				aflter.release();
			} catch (final Exception e) {
			}
		}
		if (lose != null) {
			try {
				lose.release();
			} catch (final Exception e) {
			}
		}
		if (win != null) {
			try {
				win.release();
			} catch (final Exception e) {
			}
		}
		if (levelup != null) {
			try {
				levelup.release();
			} catch (final Exception e) {
			}
		}
		if (shop != null) {
			try {
				shop.release();
			} catch (final Exception e) {
			}
		}
		if (shometu != null) {
			try {
				shometu.release();
			} catch (final Exception e) {
			}
		}
		if (zukan != null) {
			try {
				zukan.release();
			} catch (final Exception e) {
			}
		}
		if (battle != null) {
			try {
				battle.release();
			} catch (final Exception e) {
			}
		}
		if (SP != null) {
			try {
				SP.release();
			} catch (final Exception e) {
			}
		}
		home_stage = null;

		battle = null;
		aflter = null;
		lose = null;
		win = null;
		levelup = null;

	}

	/** MediaPlayerホルダークラス */
	public static final class _MP {
		/**
		 * Set to null by release().
		 */
		public MediaPlayer _mp;

		public _MP(final MediaPlayer mp) {
			_mp = mp;
		}

		/**
		 * Reads the sound preference on every call. When sound is off, start does nothing and the
		 * player keeps its state.
		 */
		public void start() {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try {
					_mp.start();
				} catch (final Exception e) {
					e.printStackTrace();
					if (sContext != null) {
						preloadAll(sContext);
					}
				}
			}
		}

		public void stop() {
			try {
				_mp.stop();
			} catch (final Exception e) {
				e.printStackTrace();
				if (sContext != null) {
					preloadAll(sContext);
				}
			}
		}

		public void reset() {
			try {
				_mp.reset();
			} catch (final Exception e) {
				e.printStackTrace();
				if (sContext != null) {
					preloadAll(sContext);
				}
			}
		}

		public void pause() {
			try {
				_mp.pause();
			} catch (final Exception e) {
				e.printStackTrace();
				if (sContext != null) {
					preloadAll(sContext);
				}
			}
		}

		public void seekTo(final int msec) {
			try {
				_mp.seekTo(msec);
			} catch (final Exception e) {
				e.printStackTrace();
				if (sContext != null) {
					preloadAll(sContext);
				}
			}
		}

		/**
		 * Uses the same volume for both channels. Unlike the playback controls, a failure here is
		 * only logged and does not reload anything.
		 */
		public void setVolume(final float vol) {
			try {
				_mp.setVolume(vol, vol);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * When this track finishes, releases the current after-battle player and creates a fresh
		 * looping one that starts at once, as long as sound is enabled.
		 */
		public void setAfterWinLoseListener() {
			try {
				_mp
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(final MediaPlayer mp) {
								if (aflter != null) {
									aflter.release();
								}
								aflter = new _MP(
										MediaPlayer.create(sContext,
												R.raw.aflter));
								aflter._mp.setLooping(true);
								aflter.start();
							}
						});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		public void releaseListener() {
			try {
				_mp.setOnCompletionListener(null);
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * When this track finishes, sets the after-battle track back to full volume. Sound.aflter
		 * must be non-null at that time.
		 */
		public void setVolumeNormalListener() {
			try {
				_mp
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(final MediaPlayer mp) {
								Sound.aflter.setVolume(1);
							}
						});
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * _mp is cleared even if release throws, so this wrapper cannot be used again afterwards.
		 */
		public void release() {
			try {
				_mp.release();
			} catch (final Exception e) {
				e.printStackTrace();
			}
			_mp = null;
		}

		public MediaPlayer getMP() {
			return _mp;
		}
	}

	/** SoundPoolホルダークラス */
	public static final class _SP {
		/**
		 * Sound ID returned by SoundPool.load, which is not the stream ID that play() returns.
		 */
		private int mSoundId;

		public _SP(final int soundId) {
			mSoundId = soundId;
		}

		/**
		 * Plays at full volume on both channels with priority 1, no loop and normal rate. Returns
		 * the stream ID to pass to playFade or pause, or 0 when sound is off or play fails.
		 */
		public int play() {
			int ret = 0;
			if (!PrefDAO.getSoundEnabled(sContext)) {
				ret = 0;
			} else {
				try {
					ret = SP.play(mSoundId, 1, 1, 1, 0, 1f);
				} catch (final Exception e) {
					e.printStackTrace();
					if (sContext != null) {
						preloadAll(sContext);
					}
				}
			}
			return ret;
		}

		/**
		 * id is a stream ID from play(). The loop blocks the caller for 5 × 50 ms = 250 ms. For i
		 * = 1..5, the volume is (10 − 2i)/10, giving 0.8, 0.6, 0.4, 0.2 and 0.0, and then the
		 * stream is paused. The method always returns 0.
		 */
		public int playFade(final int id) {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try {
					for (float i = 1; i <= 5; i++) {
						SP.setVolume(id, (10 - (i * 2)) / 10,
								(10 - (i * 2)) / 10);
						Thread.sleep(50);
					}
					SP.pause(id);

				} catch (final Exception e) {
					e.printStackTrace();
					if (sContext != null) {
						preloadAll(sContext);
					}
				}
			}
			return 0;
		}

		/**
		 * Pauses a stream ID, not the sound ID this wrapper holds.
		 */
		public void pause(final int id) {
			if (PrefDAO.getSoundEnabled(sContext)) {
				try {
					SP.pause(id);
				} catch (final Exception e) {
					e.printStackTrace();
					if (sContext != null) {
						preloadAll(sContext);
					}
				}
			}
		}
	}
}
