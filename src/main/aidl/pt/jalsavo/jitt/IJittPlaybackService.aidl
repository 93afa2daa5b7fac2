package pt.jalsavo.jitt;

import pt.jalsavo.jitt.IJittPlaybackServiceCallback;

/** The tour playback service: follows the tour of JittApplication and plays the audio of its POIs and snippets. */
interface IJittPlaybackService {
	void startTour();
	void stopTour();
	void playPoi(long id);
	void playSnippet(long id);
	void pause();
	void resume();
	void stop();
	boolean isPlaying();
	long getPlayingId();
	void registerCallback(IJittPlaybackServiceCallback cb);
	void unregisterCallback(IJittPlaybackServiceCallback cb);
}
