package pt.jalsavo.jitt;

/** What JittPlaybackService tells the map screen while a tour is walked and its audio played. */
interface IJittPlaybackServiceCallback {
	void arrivedAtPoi(long id);
	void updateHeadingPoi(long id);
	void finishedTour();
	void audioStarted();
	void audioPause();
	void audioStop();
	void audioFinished(long id);
	void promptGeoSnippet(long id);
	void promptSnippet(long id);
}
