package com.alrovio.mobile.android.media;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.alrovio.mobile.android.media.MusicHelper.AudioFocusHelper;
import com.alrovio.mobile.android.media.MusicHelper.MediaButtonHelper;
import com.alrovio.mobile.android.media.MusicHelper.MusicFocusable;
import com.alrovio.mobile.android.media.MusicHelper.MusicIntentReceiver;
import com.alrovio.mobile.android.media.MusicHelper.RemoteControlClientCompat;
import com.alrovio.mobile.android.media.MusicHelper.RemoteControlHelper;
import com.alrovio.mobile.android.media.MusicHelper.ServicesKey;
import com.alrovio.mobile.android.media.util.LOG_Streaming;

import java.io.IOException;

/**
 * Service that handles media playback. This is the Service through which we perform all the media
 * handling in our application.
 */
public class MusicPlayerService extends Service implements StreamingGenerator.StreamingListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener, MusicFocusable {

    static final String TAG = "MusicService";

    enum PauseReason {
        UserRequest, // paused by user request
        FocusLoss, // paused because of audio focus loss
    }

    // audio focus state
    enum AudioFocus {
        NoFocusNoDuck,    // we don't have audio focus, and can't duck
        NoFocusCanDuck,   // we don't have focus, but can duck (play at a low volume)
        Focused           // we have full audio focus
    }

    /**
     * The volume we set the media player to when we lose audio focus, but are allowed to reduce
     * the volume instead of stopping playback.
     */
    public final static float DUCK_VOLUME = 0.1f;

    // our media player
    MediaPlayer mPlayer = null;
    Notification mNotification;
    // our AudioFocusHelper object, if it's available (it's available on SDK level >= 8)
    // If not available, this will be null. Always check for null before using!
    AudioFocusHelper mAudioFocusHelper = null;

    // indicates the state our service:
    String mState = "Retrieving";

    PauseReason mPauseReason = PauseReason.UserRequest;

    // did we get audio focus?
    AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;

    // handler for internal music timer
    private Handler mHandlerMusicPlayTime = new Handler();
    private String mSongTitle = "";
    private String mSongDesc = "";
    private RemoteViews notiContentView;

    private int NOTIFICATION_ID = 9237;
    NotificationManager mNotificationManager;

    private boolean mIsStreaming = false;
    WifiManager.WifiLock mWifiLock;
    AudioManager mAudioManager;
    ComponentName mMediaButtonReceiverComponent;
    RemoteControlClientCompat mRemoteControlClientCompat;
    private Bitmap mDummyAlbumArt;
    private ServicesKey servicesKey;

    @Override
    public void onGainedAudioFocus() {
        mAudioFocus = AudioFocus.Focused;
        // restart media player with new focus settings
        if (mState == "Playing") {
            configAndStartMediaPlayer();
        }

    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // canDuck means the loss is temporary and quiet playback is allowed. Otherwise playback
        // must stop.
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // start/restart/pause media player with new focus settings
        if (mPlayer != null && mPlayer.isPlaying()) {
            // Only acts while the player is running. With NoFocusNoDuck,
            // configAndStartMediaPlayer() pauses it. With NoFocusCanDuck it keeps playing at
            // DUCK_VOLUME.
            configAndStartMediaPlayer();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Music Service : onCreate");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // From API 9 on, StrictMode's default policies apply to the whole process, not only to
            // this service.
            StrictMode.enableDefaults();
        }

        servicesKey = new ServicesKey();

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Initialize the wifi lock
        mWifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");

        // create the Audio Focus Helper, if the Audio Focus feature is available (SDK 8 or above)
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } else {
            // Without the focus API, nothing ever takes focus away, so playback runs at full
            // volume.
            mAudioFocus = AudioFocus.Focused;  // no focus feature, so we always "have" audio focus
        }
        mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

        mMediaButtonReceiverComponent = new ComponentName(this, MusicIntentReceiver.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Music Service : onStartCommand");
        // Intents without an action are ignored, but START_NOT_STICKY is still returned.
        if (intent.getAction() != null) {
            Log.d(TAG, "Music Service : " + intent.getAction());
            String action = intent.getAction();
            if (action.equals(ServicesKey.ACTION_PLAY())) {
                processNewMusic(intent);
            } else if (action.equals(ServicesKey.ACTION_RESUME())) {
                processResume();
            } else if (action.equals(ServicesKey.ACTION_PAUSE())) {
                processPause();
            } else if (action.equals(ServicesKey.ACTION_STOP())) {
                processStop();
            } else if (action.equals(ServicesKey.ACTION_SEEKTO())) {
                processSeek(intent);
            }
        }
        // After a kill the service is not recreated unless a new start intent arrives.
        return START_NOT_STICKY;
    }

    private void processNewMusic(Intent intent) {

        // Cancels the running position timer so only one chain of position broadcasts exists.
        // onPrepared() posts a fresh one for the new song.
        mHandlerMusicPlayTime.removeCallbacks(mUpdateMusicPlayTimeTask);

        tryToGetAudioFocus();
        // Launch an asynchronous task to fetch the URL to stream. When the
        // URL has been retrieved, onStreamingSuccess() is called
        StreamingGenerator streamingGenerator = new StreamingGenerator(this, this, this.getString(R.string.app_name_display));
        streamingGenerator.setDevice("android");
        Bundle b = intent.getExtras();
        if (b.containsKey("content_id")) {
            if (b.getString("sso_id") != null) {
                String ssoid = b.getString("sso_id");
                streamingGenerator.setSSOID(ssoid);
            }
            if (b.getString("ref") != null) {
                streamingGenerator.setRef(b.getString("ref"));
            }

            mSongTitle = b.getString("title");
            mSongDesc = b.getString("desc");

            String content_id = b.getString("content_id");
            String product_id = b.getString("product_id");
            String project_id = b.getString("project_id");
            String scope = b.getString("scope");
            String content_type = b.getString("content_type");
            String lifestyle = b.getString("lifestyle");

            streamingGenerator.start(content_id, product_id, project_id, scope, content_type,
                    lifestyle);
            // The state only becomes "Preparing" when content_id is present. Otherwise the
            // broadcast repeats the current state and nothing is fetched.
            mState = "Preparing";
        }
        sendBroadcastMusicState();
    }

    /**
     * Toggles between pause and play.
     */
    private void processResume() {
        // ACTION_RESUME toggles: a playing player is paused and a paused one is started. With no
        // player, only the state broadcast happens.
        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    try {
                        updateNotification(mSongTitle, "(Pause)");
                    } catch (Exception ex) {
                    }

                    mState = "Paused";
                    if (mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    }
                } else {
                    mPlayer.start();
                    mHandlerMusicPlayTime.removeCallbacks(mUpdateMusicPlayTimeTask);
                    mHandlerMusicPlayTime.postDelayed(mUpdateMusicPlayTimeTask, 1000);
                    try {
                        updateNotification(mSongTitle, "(Playing)");
                    } catch (Exception ex) {
                    }
                    mState = "Playing";
                    if (mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    }
                }
            }
        } catch (Exception ex) {
            LOG_Streaming.e(TAG, "processPause Error ");
        }
        sendBroadcastMusicState();
    }

    /**
     * Pauses the media player if it is playing.
     */
    private void processPause() {
        // The position timer is cancelled even if the player was not playing.
        mHandlerMusicPlayTime.removeCallbacks(mUpdateMusicPlayTimeTask);

        try {
            if (mPlayer != null) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    try {
                        updateNotification(mSongTitle, "(Pause)");
                    } catch (Exception ex) {
                    }

                    mState = "Paused";
                    if (mRemoteControlClientCompat != null) {
                        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    }
                }

            }
        } catch (Exception ex) {
            LOG_Streaming.e(TAG, "processPause Error ");
        }
        sendBroadcastMusicState();
    }

    private void processStop() {
        mHandlerMusicPlayTime.removeCallbacks(mUpdateMusicPlayTimeTask);

        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

        }
        // The state must be "Stopped" before the broadcast below, or sendBroadcastMusicState()
        // would call startForeground() again. stopSelf() comes last, after listeners are told.
        mState = "Stopped";
        relaxResources(true);
        giveUpAudioFocus();

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
        }

        // Broadcast intent to notify the service has stopped.
        sendBroadcastMusicState();
        stopSelf();
    }

    private void processSeek(Intent intent) {
        Log.d(TAG, "processSeek");
        Bundle b = intent.getExtras();
        if (mPlayer != null && b != null) {
            // Seeks are honored only while playing. "seekto" is a position in milliseconds. A
            // missing key is only logged.
            if (mState.equals("Playing")) {
                try {
                    Log.d(TAG, "seekto");

                    if (b.containsKey("seekto")) {

                        mPlayer.seekTo(b.getInt("seekto"));
                        Log.d(TAG, "seekto : " + b.getInt("seekto"));
                    } else {
                        Log.d(TAG, "not seek ");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        }
    }

    void giveUpAudioFocus() {
        // Focus is marked lost only when it was held and the abandon request succeeded. If the
        // request fails, the state stays Focused.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    /**
     * Called when media retrieval is complete and ready to start.
     */
    @Override
    public void onStreamingSuccess(String URL) {
        LOG_Streaming.d(TAG, "onStreamingSuccess URL: " + URL);

        // Set to true on every successful URL, so the lock branch below always acquires. The lock
        // is then held until relaxResources() releases it.
        mIsStreaming = true; // playing a remote song

        // enter Preparing state:
        mState = "Preparing";

        // Drops foreground status and the Wifi lock but keeps the player, so
        // createMediaPlayerIfNeeded() resets the existing instance instead of building a new one.
        // setUpAsForeground() below puts the service back in the foreground.
        relaxResources(false);
        createMediaPlayerIfNeeded();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            mPlayer.setDataSource(URL);
            setUpAsForeground(mSongTitle, "(loading)");
        } catch (IOException ex) {
            ex.printStackTrace();
            LOG_Streaming.e(TAG, "onStreamingSuccess : setDataSource", ex);
            return;
        }

        MediaButtonHelper.registerMediaButtonEventReceiverCompat(mAudioManager,
                mMediaButtonReceiverComponent);

        LOG_Streaming.w(TAG, "playNextSong : mRemoteControlClientCompat ");
        // The remote control client is created and registered once and then reused for later
        // songs.
        if (mRemoteControlClientCompat == null) {
            // Use the remote control APIs (if available) to set the playback state
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            // The explicit component sends hardware media-button events only to
            // MusicIntentReceiver.
            intent.setComponent(mMediaButtonReceiverComponent);
            mRemoteControlClientCompat = new RemoteControlClientCompat(PendingIntent.getBroadcast(this,
                    0, intent, 0));
            RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                    mRemoteControlClientCompat);
        }

        LOG_Streaming.w(TAG, "playNextSong : setPlaybackState ");
        // Remote controls are told PLAYING before preparation finishes. onPrepared() sets the same
        // state again once the player has really started.
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

        LOG_Streaming.w(TAG, "playNextSong : setTransportControlFlags ");
        mRemoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        LOG_Streaming.w(TAG, "playNextSong : mRemoteControlClientCompat editMetadata");
        RemoteControlClientCompat.MetadataEditorCompat editor = mRemoteControlClientCompat.editMetadata(true);

        editor.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mSongDesc);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mSongDesc);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mSongTitle);
        editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION,
                mPlayer.getCurrentPosition());

        editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt);
        editor.apply();

        // Returns at once. Playback starts later, in onPrepared(), through
        // configAndStartMediaPlayer(), so focus and volume rules apply there.
        mPlayer.prepareAsync();

        // If we are streaming from the internet, we want to hold a
        // Wifi lock, which prevents the Wifi radio from going to
        // sleep while the song is playing.
        if (mIsStreaming) {
            mWifiLock.acquire();
        } else if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    @Override
    public void onStreamingError(String message) {
        LOG_Streaming.d(TAG, "onStreamingError message: " + message);
    }

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        mHandlerMusicPlayTime.removeCallbacks(mUpdateMusicPlayTimeTask);
        mState = "Stopped";
        // Same order as processStop(): the state is set first so the broadcast does not rebuild
        // the notification during teardown.
        sendBroadcastMusicState();
        relaxResources(true);
        giveUpAudioFocus();
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return new AidlMusicService.Stub() {

            @Override
            public String getCurrentState() throws RemoteException {
                return mState;
            }

            @Override
            public String getTitle() throws RemoteException {
                return mSongTitle;
            }

            @Override
            public String getDesc() throws RemoteException {
                return mSongDesc;
            }

            // Binder calls run on binder threads and read the fields without synchronization.
            @Override
            public int getCurrentPosition() throws RemoteException {
                try {
                    if (mPlayer != null) {
                        return mPlayer.getCurrentPosition();
                    }
                } catch (Exception e) {
                }
                // Returns 0 when no player exists or the player is in a state where the position
                // query throws.
                return 0;
            }

            @Override
            public int getMusicDuration() throws RemoteException {
                try {
                    if (mPlayer != null) {
                        return mPlayer.getDuration();
                    }
                } catch (Exception e) {
                }
                return 0;
            }

        };
    }

    void setUpAsForeground(String text, String status) {
        // A null or blank title stops the service instead of showing a notification without a
        // title.
        if (text == null || text.trim().equals("")) {
            stopSelf();
        } else {

            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0,
                    new Intent(getApplicationContext(), DemoMusicPlayer.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Above API 10 a custom RemoteViews layout is used. updateNotification() relies on
            // notiContentView and mNotification set here, so it must not run before this method,
            // and its callers wrap it in try/catch.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                notiContentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.player_mini_noti);

                Intent intentPAUSE = new Intent(ServicesKey.ACTION_RESUME());
                PendingIntent pendingIntentResume = PendingIntent.getService(getApplicationContext(), 0,
                        intentPAUSE, 0);
                // Only one of play or stop is visible at a time. Both send ACTION_RESUME, which
                // toggles pause and play, so the visible button decides the icon, not the action.
                if (mState.equals("Playing")) {
                    notiContentView.setOnClickPendingIntent(R.id.btnStop, pendingIntentResume);
                    notiContentView.setViewVisibility(R.id.btnPlay, View.INVISIBLE);
                    notiContentView.setViewVisibility(R.id.btnStop, View.VISIBLE);
                } else {
                    notiContentView.setOnClickPendingIntent(R.id.btnPlay, pendingIntentResume);
                    notiContentView.setViewVisibility(R.id.btnStop, View.INVISIBLE);
                    notiContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);

                }

                Intent intentStop = new Intent(ServicesKey.ACTION_STOP());
                // This uses request code 0 like the resume intent, but the different action keeps
                // the two PendingIntents distinct.
                PendingIntent pendingIntentStop = PendingIntent.getService(getApplicationContext(), 0,
                        intentStop, 0);
                notiContentView.setOnClickPendingIntent(R.id.btnClose, pendingIntentStop);

                notiContentView.setTextViewText(R.id.txtTitle, text);
                notiContentView.setTextViewText(R.id.txtDesc, status);

                mNotification = new Notification();
                mNotification.tickerText = text;
                mNotification.icon = R.drawable.wrapper_play_bt_play;
                // Notification.FLAG_ONGOING_EVENT; Ongoing Event is not clearable by the user.
                mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotification.setLatestEventInfo(getApplicationContext(), "H MUSIC", text, pi);

                // Replaces the standard layout set by setLatestEventInfo() with the custom view.
                mNotification.contentView = notiContentView;

                try {
                    startForeground(NOTIFICATION_ID, mNotification);
                } catch (Exception e) {
                    LOG_Streaming.e(TAG, "Error On StartForeground", e);
                }

            } else {
                mNotification = new Notification();
                mNotification.tickerText = text;
                mNotification.icon = R.drawable.wrapper_play_bt_play;
                // Notification.FLAG_ONGOING_EVENT; Ongoing Event is not clearable by the user.
                mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
                mNotification.setLatestEventInfo(getApplicationContext(), "H MUSIC", text, pi);

                startForeground(NOTIFICATION_ID, mNotification);
            }

        }

    }

    void updateNotification(String text, String status) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            notiContentView.setTextViewText(R.id.txtTitle, text);
            notiContentView.setTextViewText(R.id.txtDesc, status);

            mNotification.contentView = notiContentView;
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        } else {
            Intent openIntent = new Intent();
            openIntent.setClassName(getApplicationContext().getPackageName(),
                    "HomeActivity");
            PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mNotification.setLatestEventInfo(getApplicationContext(), "H MUSIC", text, pi);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
        }

    }

    /**
     * Releases resources used by the service for playback. This includes the "foreground service"
     * status and notification, the wake locks and possibly the MediaPlayer.
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    void relaxResources(boolean releaseMediaPlayer) {
        // stop being a foreground service
        stopForeground(true);

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && mPlayer != null) {
            // reset() before release() clears the data source. Nulling the field makes the next
            // createMediaPlayerIfNeeded() build a new player with all listeners attached.
            mPlayer.reset();
            mPlayer.release();
            mPlayer = null;
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Makes sure the media player exists and has been reset. This will create the media player if
     * needed, or reset the existing media player if one already exists.
     */
    private void createMediaPlayerIfNeeded() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // Holds a partial wake lock only while the player is playing, so audio continues with
            // the screen off.
            mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
            // This only runs for a new player. onStreamingSuccess() sets the stream type again
            // after a reset, because reset() clears it.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            mPlayer.reset();
        }
    }

    void configAndStartMediaPlayer() {
        // Requires mPlayer to be non-null. Callers only reach this after a player exists.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {
            // if we have no audio focus at all, pause the media player
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        } else {
            // we have audio focus, but either permission to duck, or full volume:
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                // we DO have focus, but we're not allowed to go full volume :-)
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else { // full focus and volume!
                mPlayer.setVolume(1.0f, 1.0f);
            }

            // start/restart the player if not already playing:
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
            }
        }
    }

    // wrapper on audio focus
    void tryToGetAudioFocus() {
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null
                && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LOG_Streaming.d(TAG, "mediaPlayer onPrepared");
        // The first position broadcast comes 1000 ms after preparation. The runnable then reposts
        // itself every 1000 ms until a pause, stop or new song removes it.
        mHandlerMusicPlayTime.postDelayed(mUpdateMusicPlayTimeTask, 1000);

        try {
            updateNotification(mSongTitle, "(playing)");
        } catch (Exception ex) {
            LOG_Streaming.e(TAG, "Notification Error onPrepared", ex);
        }

        configAndStartMediaPlayer();

        mState = "Playing";
        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            RemoteControlClientCompat.MetadataEditorCompat editor = mRemoteControlClientCompat.editMetadata(false);
            editor.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mPlayer.getDuration());
            editor.apply();
        }
        sendBroadcastMusicState();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d(TAG, "mediaPlayer onCompletion");
        // "Ended" is not "Stopped", so the foreground notification stays up after the last song
        // finishes.
        mState = "Ended";
        sendBroadcastMusicState();

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Error: what=" + String.valueOf(what) + ", extra=" + String.valueOf(extra));
        mState = "Stopped";
        relaxResources(true);
        giveUpAudioFocus();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion(). The player is released and a new song needs ACTION_PLAY.
        return true; // true indicates we handled the error
    }

    /**
     * Called to indicate the progress of media buffering for this MediaPlayer. The percent
     * parameter indicates how much of the content has been buffered or played.
     * @param percent the percentage (0-100) of the content that has been buffered or played
     * thus far
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        LOG_Streaming.d(TAG, "mediaPlayer onBufferingUpdate i " + percent);
    }

    private void sendBroadcastMusicState() {
        if (!mState.equals("Stopped")) {
            // Every state except "Stopped" rebuilds the foreground notification with the state in
            // parentheses, e.g. "(Paused)". "Stopped" is left out so a stop does not re-enter the
            // foreground after relaxResources().
            setUpAsForeground(mSongTitle, "(" + mState + ")");
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(ServicesKey.ACTION_MUSIC_SERVICE());
        sendIntent.putExtra("CMD", "CMD_STATE_CHANGED");
        sendIntent.putExtra("MusicState", mState);
        sendIntent.putExtra("Title", mSongTitle);
        sendIntent.putExtra("Description", mSongDesc);

        sendBroadcast(sendIntent);

    }

    private void sendBroadcastMusicUpdatePosition() {
        // Without a player, listeners receive 0 for both duration and position.
        int duration = 0;
        int position = 0;

        if (mPlayer != null) {
            duration = mPlayer.getDuration();
            position = mPlayer.getCurrentPosition();
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(ServicesKey.ACTION_MUSIC_SERVICE());
        sendIntent.putExtra("CMD", "CMD_UPDATE_POSITION");
        sendIntent.putExtra("Title", mSongTitle);
        sendIntent.putExtra("Description", mSongDesc);
        sendIntent.putExtra("Duration", duration);
        sendIntent.putExtra("Position", position);

        sendBroadcast(sendIntent);
    }

    // broadcasts the playback position every second
    private Runnable mUpdateMusicPlayTimeTask = new Runnable() {
        @Override
        public void run() {
            try {
                sendBroadcastMusicUpdatePosition();
                // The repost sits inside the try, so an exception from the broadcast ends the
                // timer chain without any log.
                mHandlerMusicPlayTime.postDelayed(this, 1000);
            } catch (Exception e) {
            }

        }
    };
}
