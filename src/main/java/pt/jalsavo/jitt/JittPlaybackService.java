/*
 * Lets bound clients drive audio playback and the tour through the binder, and reports each change
 * back to them through remote callbacks. The service itself keeps only the player, the asset
 * loaded in it and whether a tour runs. The heading POI, the arrived and played flags and the
 * prompt asset are stored on the SimpleTour held by JittApplication, so clients read them there.
 * Location updates and the end of an audio file are the two events that move the tour on, and both
 * report through broadcast. Every binder call relies on the application and location manager that
 * onCreate fetches.
 */
package pt.jalsavo.jitt;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.IOException;
import java.util.ArrayList;

import net.jalsavo.jitt.assets.Asset;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.Visitable;

import pt.jalsavo.jitt.utils.MyLog;

/**
 * Follows the tour of JittApplication and plays the audio of its POIs and snippets from the mounted
 * main expansion file (audio/poi_<id>.wav, audio/snippet_<id>.wav). startTour takes the heading POI;
 * a location update within reach of it calls arrivedAtPoi; a finished POI is marked played and the
 * next unplayed one becomes the heading POI; after the last one, finishedTour.
 */
public class JittPlaybackService extends Service implements LocationListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "JittPlaybackService";
	/** Metres from the heading POI within which the user has arrived at it. */
	public static final float ARRIVAL_DISTANCE = 40;

	/**
	 * Clients registered through the binder. RemoteCallbackList drops those whose process dies,
	 * and kill in onDestroy unregisters the rest.
	 */
	private final RemoteCallbackList<IJittPlaybackServiceCallback> callbacks = new RemoteCallbackList<IJittPlaybackServiceCallback>();
	private JittApplication jittApplication;
	private LocationManager locationManager;
	/**
	 * Null whenever no audio is loaded. Only releasePlayer clears it, and play always replaces it
	 * with a new player.
	 */
	private MediaPlayer player;
	/**
	 * It is set only after the player has started, and it is cleared together with the player, so
	 * onCompletion can tell which asset finished.
	 */
	private Asset playing;
	/**
	 * True from startTour until stopTour. Location updates and finished audio advance the tour
	 * only while it is set.
	 */
	private boolean tourRunning;

	/**
	 * Wraps one callback method, so that broadcast can apply the same loop and the same
	 * RemoteException handling to any event.
	 */
	private interface Call {
		void on(IJittPlaybackServiceCallback cb) throws RemoteException;
	}

	private final IJittPlaybackService.Stub binder = new IJittPlaybackService.Stub() {
		public void startTour() { JittPlaybackService.this.startTour(); }
		public void stopTour() { JittPlaybackService.this.stopTour(); }
		// The prefix picks the file name pattern of the audio: poi_ for POIs and snippet_ for
		// snippets.
		public void playPoi(long id) { play(tour().getPoiById(id), "poi_"); }
		public void playSnippet(long id) { play(tour().getSnippetById(id), "snippet_"); }
		public void pause() { JittPlaybackService.this.pause(); }
		public void resume() { JittPlaybackService.this.resume(); }
		public void stop() { JittPlaybackService.this.stop(); }
		// False when the audio is paused and when no player exists.
		public boolean isPlaying() { return player != null && player.isPlaying(); }
		// Gives -1 when no asset is loaded.
		public long getPlayingId() { return playing == null ? -1 : playing.getId(); }
		public void registerCallback(IJittPlaybackServiceCallback cb) { if (cb != null) callbacks.register(cb); }
		public void unregisterCallback(IJittPlaybackServiceCallback cb) { if (cb != null) callbacks.unregister(cb); }
	};

	@Override
	public void onCreate() {
		super.onCreate();
		jittApplication = (JittApplication) getApplication();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// The audio is stopped first, so that clients still get audioStop before kill unregisters
		// them. After kill, broadcasts reach no one.
		stop();
		stopTour();
		callbacks.kill();
		super.onDestroy();
	}

	/**
	 * This can be null when the application has no tour, and each caller checks for that.
	 */
	private SimpleTour tour() {
		return jittApplication.getTour();
	}

	private void startTour() {
		SimpleTour tour = tour();
		if (tour == null) return;
		// A heading POI that is already set is kept, which resumes an earlier tour. Otherwise the
		// first unplayed POI is taken, or null once all have been played.
		Visitable heading = tour.getHeadingPoi() != null ? tour.getHeadingPoi() : nextUnplayed(tour);
		tour.setHeadingPoi(heading);
		tour.setVisitFinished(false);
		tourRunning = true;
		// Updates come at most every 1000 ms or every 5 metres from each provider. A provider that
		// throws is logged and skipped, so the tour still runs on the other one.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				locationManager.requestLocationUpdates(provider, 1000, 5, this);
			} catch (RuntimeException e) {
				MyLog.i(TAG, "No location updates from " + provider);
			}
		}
		if (heading != null) {
			final long id = heading.getId();
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.updateHeadingPoi(id); } });
		}
		// The last known location is checked at once, so a user already standing at the heading
		// POI counts as arrived without waiting for an update.
		Location last = jittApplication.getJlm() == null ? null : jittApplication.getJlm().getUserLocation();
		if (last != null) onLocationChanged(last);
	}

	private void stopTour() {
		// The flag is cleared first, so an update that is already queued is ignored.
		tourRunning = false;
		if (locationManager != null) locationManager.removeUpdates(this);
	}

	/**
	 * Goes through the POIs in list order. A played value of null counts as unplayed, just like
	 * false.
	 */
	private static Visitable nextUnplayed(SimpleTour tour) {
		for (Visitable p : tour.getPois()) {
			if (!Boolean.TRUE.equals(p.getPlayed())) return p;
		}
		return null;
	}

	private static boolean within(Location location, Visitable poi, float metres) {
		float[] d = new float[1];
		// distanceBetween writes the distance in metres into d[0]. The bound is inclusive, so a
		// distance of exactly 40.0 m counts as arrived.
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), poi.getLat(), poi.getLon(), d);
		return d[0] <= metres;
	}

	@Override
	public void onLocationChanged(Location location) {
		SimpleTour tour = tour();
		if (!tourRunning || tour == null) return;
		final Visitable heading = tour.getHeadingPoi();
		// The arrived flag makes arrivedAtPoi go out once per POI, even though updates keep coming
		// while the user is within reach.
		if (heading != null && !Boolean.TRUE.equals(heading.getArrived()) && within(location, heading, ARRIVAL_DISTANCE)) {
			heading.setArrived(true);
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.arrivedAtPoi(heading.getId()); } });
		}
		// A geo snippet is prompted once, within the neighbourhood of the POI it is associated with.
		for (final Snippet s : tour.getGeoSnippets()) {
			// The snippet's associated asset is looked up as a POI id. A snippet without such a
			// POI is skipped.
			Visitable at = tour.getPoiById(s.getAssociatedAsset());
			if (!Boolean.TRUE.equals(s.getPlayed()) && at != null && within(location, at, jittApplication.getNeighborhood())) {
				// The snippet is marked played before the broadcast, so the next update does not
				// prompt it again.
				s.setPlayed(true);
				tour.setPromptAsset(s);
				broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.promptGeoSnippet(s.getId()); } });
			}
		}
	}

	private void play(Asset asset, String prefix) {
		if (asset == null) return;
		// Only one player exists at a time. Audio that is replaced here stops without an audioStop
		// or audioFinished broadcast.
		releasePlayer();
		// For a POI with id 12 this gives <mounted dir>/audio/poi_12.wav.
		String path = jittApplication.getMountedDirpath() + "/audio/" + prefix + asset.getId() + ".wav";
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setOnCompletionListener(this);
			// prepare runs synchronously. A file that cannot be read throws an IOException, and
			// then nothing is broadcast and playing stays null.
			player.prepare();
			player.start();
		} catch (IOException e) {
			MyLog.e(TAG, "Cannot play " + path);
			releasePlayer();
			return;
		}
		playing = asset;
		broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.audioStarted(); } });
	}

	private void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.audioPause(); } });
		}
	}

	private void resume() {
		// A finished player is released, so resume can only restart a paused one, and it reports
		// that with audioStarted again.
		if (player != null && !player.isPlaying()) {
			player.start();
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.audioStarted(); } });
		}
	}

	private void stop() {
		// Nothing is broadcast when there is no player.
		if (player != null) {
			releasePlayer();
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.audioStop(); } });
		}
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// playing is read before releasePlayer clears it.
		final Asset finished = playing;
		releasePlayer();
		if (finished == null) return;
		// Any finished asset is marked played, whether it is a POI or a snippet and whether or not
		// a tour runs.
		finished.setPlayed(true);
		SimpleTour tour = tour();
		// The tour moves on only when the finished asset is the very object set as heading POI (a
		// reference comparison). Any other asset is only marked played.
		boolean headingDone = tourRunning && tour != null && finished == tour.getHeadingPoi();
		// The next POI is chosen after the finished one was marked played, so nextUnplayed skips
		// it.
		final Visitable next = headingDone ? nextUnplayed(tour) : null;
		if (headingDone) tour.setHeadingPoi(next);
		// audioFinished always goes out before the snippet prompt and the heading update.
		broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.audioFinished(finished.getId()); } });
		if (!headingDone) return;
		// The snippets listened at the finished POI are prompted there, before heading on.
		for (final Snippet s : tour.getSnippets()) {
			if (s.getListenAtPoi() == finished.getId() && !Boolean.TRUE.equals(s.getPlayed())) {
				broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.promptSnippet(s.getId()); } });
				break;
			}
		}
		// A null next means every POI has been played, so the tour ends and location updates stop.
		if (next != null) {
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.updateHeadingPoi(next.getId()); } });
		} else {
			tour.setVisitFinished(true);
			stopTour();
			broadcast(new Call() { public void on(IJittPlaybackServiceCallback cb) throws RemoteException { cb.finishedTour(); } });
		}
	}

	/** Calls every registered callback; the list is copied first, so a callback may call the service again. */
	private void broadcast(Call call) {
		ArrayList<IJittPlaybackServiceCallback> list = new ArrayList<IJittPlaybackServiceCallback>();
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) list.add(callbacks.getBroadcastItem(i));
		callbacks.finishBroadcast();
		for (IJittPlaybackServiceCallback cb : list) {
			// A RemoteException from one client is logged, and the remaining clients still get the
			// call.
			try {
				call.on(cb);
			} catch (RemoteException e) {
				MyLog.e(TAG, "Callback failed: " + e);
			}
		}
	}
}
