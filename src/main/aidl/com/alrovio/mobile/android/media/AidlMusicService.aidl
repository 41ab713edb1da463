package com.alrovio.mobile.android.media;

// What MusicPlayerService tells a bound client (DemoMusicPlayer) about the song it plays
interface AidlMusicService {
	String getCurrentState();
	String getTitle();
	String getDesc();
	int getCurrentPosition();
	int getMusicDuration();
}
