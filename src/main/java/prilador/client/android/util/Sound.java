package prilador.client.android.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Androidアプリケーションの効果音を管理します。
 * Singletonパターンのため、ゲーム中で一個のインスタンスを生成するだけです。
 * もう一度生成するインスタンスは存在しているインスタンスを取得することになります。 
 *
 */
public class Sound
{
	/**
	 * This can be used to log the actions.
	 */
	private static final String TAG = "ApplicationMusic";

	/**
	 * Singleton instance.
	 */
	private static final Sound INSTANCE = new Sound();
	
	private static boolean isPersonalMusicPlay = false;

	/**
	 * Context instance of the Application.
	 */
	private Context context = null;

	/**
	 * The music resources id that the application played.
	 */
	private List<Integer> musicRes = new ArrayList<Integer>();
	
	/**
	 * The music resources name list that the application played.
	 */
	private List<String> musicNames = new ArrayList<String>();

	/**
	 * A Media Player map that used to play the music.
	 */
	private Map<String, MediaPlayer> musicPlayers =
		new HashMap<String, MediaPlayer>();

	/**
	 * 再生しているかどうかそれぞれの楽曲について状態を管理します。
	 */
	private boolean[] isPlayingArray = null;

	/**
	 * The instance is created eagerly when the class loads. init must run before any playback.
	 */
	private Sound()
	{
		Log.i(TAG, "Initialize");
	}

	/**
	 * 音楽再生を制御するためのインスタンスを作成します。
	 * @param mContext			インスタンスを使用する画面（Activity）
	 * @param musicRes			再生に必要な音楽（リソースID）
	 * @param musicNames		音楽の名前（キー）
	 */
	public static void init(Context mContext, List<Integer> musicRes, List<String> musicNames)
	{
		INSTANCE.context = mContext;
		// Names and resource ids are paired by index, so both lists must have the same length and
		// order.
		INSTANCE.musicRes = musicRes;
		INSTANCE.musicNames = musicNames;
		INSTANCE.isPlayingArray = new boolean[musicRes.size()];
		try
		{
			for (int i = 0; i < musicRes.size(); i++)
			{
				INSTANCE.isPlayingArray[i] = false;
				// MediaPlayer.create returns null on failure, and getPlayer recreates null entries
				// on demand. A player from an earlier init under the same name is released; those
				// under other names stay in the map.
				MediaPlayer earlier = INSTANCE.musicPlayers.put(musicNames.get(i), MediaPlayer.create(mContext, musicRes.get(i)));
				if (earlier != null)
				{
					earlier.release();
				}
			}
		}
		catch (Exception e)
		{
			// An exception ends the loop, so later entries are not loaded here. getPlayer creates
			// them lazily.
			Log.i(TAG, "Failed to load music");
		}
	}

	/**
	 * Singleton classの場合、インスタンスを作成するだけです。
	 * さらにインスタンス生成する場合このインスタンスを取得することになります。
	 * @return 現在インスタンス
	 */
	public static synchronized Sound getInstance()
	{
		return INSTANCE;
	}

	/**
	 * 与えられた楽曲の音楽プレイヤーを戻します。
	 * まだ作成されていない場合は作成して登録します。
	 * （注意）この演算はsynchronizedです。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 * @return 音楽プレイヤー
	 */
	private synchronized MediaPlayer getPlayer(String key)
	{
		MediaPlayer result = null;
		// A key absent from musicNames makes indexOf return -1. get(-1) then throws, and the
		// method returns null.
		if (!INSTANCE.musicPlayers.containsKey(key)
				|| null == INSTANCE.musicPlayers.get(key))
		{

			try { 
				result = MediaPlayer.create(INSTANCE.context,
							  INSTANCE.musicRes.get(
									  INSTANCE.musicNames.indexOf(key)));
				INSTANCE.musicPlayers.put(key, result);
			}
			catch (Exception e)
			{
				Log.e(TAG, "ApplicationMusic.getPlayer", e);
			}
		}
		else
		{
			result = INSTANCE.musicPlayers.get(key);
		}
		return result;
	}

	/**
	 * この演算はインスタンスの中にある音楽プレイヤーを使って音楽を再生します。
	 * 個人の音楽が再生中の場合は再生しません。
	 * （注意）この演算はsynchronizedです。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 * @param isLoop 音楽がループするかどうか制御するFlag
	 */
	public synchronized void start(String key, boolean isLoop)
	{
		// While personal music plays, the request is dropped, not queued.
		if(!isPersonalMusicPlay){
			INSTANCE.getPlayer(key).setLooping(isLoop);
			INSTANCE.getPlayer(key).start();
		}
	}

	/**
	 * この演算は音楽プレーヤーを使って音楽を再開します。
	 * 個人の音楽が再生中の場合は再開しません。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 */
	public synchronized void resume(String key)
	{
		if(!isPersonalMusicPlay)
			INSTANCE.getPlayer(key).start();
	}

	/**
	 * この演算は現在のインスタンスの中にある音楽プレイヤーを使って音楽を一時停止します。
	 * 再生中の場合だけ一時停止します。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 */
	public synchronized void pause(String key)
	{
		// Pausing only a playing player keeps MediaPlayer out of its error state.
		if(INSTANCE.isPlaying(key))
		{
			INSTANCE.getPlayer(key).pause();
		}
	}

	/**
	 * この演算は現在のインスタンスの中にある音楽プレイヤーを使って音楽を停止します。
	 * 停止後、再生できるように準備して先頭に戻します。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 */
	public synchronized void stop(String key)
	{
		INSTANCE.getPlayer(key).stop();
		try {
			// A stopped MediaPlayer must be prepared again before start. Seeking to 0 makes the
			// next start or resume begin at the top.
			INSTANCE.getPlayer(key).prepare();
			INSTANCE.getPlayer(key).seekTo(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 現在再生中かどうかを判定します。
	 * （注意）引数のKeyは
	 * このクラスのmusicNamesに登録された名前（Keyコード）
	 * で指定されなければなりません。
	 * @param key 音楽プレイヤーを取得するキー
	 * @return 音楽が再生されているかどうかは再生された場合：true再生されていない場合：false
	 */
	public synchronized boolean isPlaying(String key)
	{
		return INSTANCE.getPlayer(key).isPlaying();
	}

	/**
	 * @return the isPersonalMusicPlay
	 */
	public static boolean isPersonalMusicPlay() {
		return isPersonalMusicPlay;
	}

	/**
	 * @param isPlayMusic the isPersonalMusicPlay to set
	 */
	public static void setPersonalMusicPlay(boolean isPlayMusic) {
		// Does not pause current playback. It only blocks later start and resume calls.
		Sound.isPersonalMusicPlay = isPlayMusic;
	}
	
}
