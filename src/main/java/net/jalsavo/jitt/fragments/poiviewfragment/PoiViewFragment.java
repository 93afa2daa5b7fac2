/*
 * Builds the detail view for one asset taken from the fragment arguments: a VisitablePOI gets its
 * text, open hours and a tappable image, and any other asset is cast to SnippetObject and shows
 * only text. The sound bar talks to the playback service held by JittApplication, and each play,
 * pause, resume or stop ends in customizeSoundBarControllers, which does nothing once the view is
 * gone. Lock state is read from the application's list of products still to buy; while locked,
 * both unlock and play lead to the purchase screen through the activity callback.
 */
package net.jalsavo.jitt.fragments.poiviewfragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.assets.Asset;
import net.jalsavo.jitt.assets.VisitablePOI;
import net.jalsavo.jitt.callbacks.OnPOIViewListener;

import pt.jalsavo.jitt.IJittPlaybackService;
import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.geotools.SnippetObject;
import pt.jalsavo.jitt.utils.MyLog;

/**
 * Shows the POI or snippet passed as "poiToViewIdx", or plays the one passed as "play": its sound bar
 * on top (the panel's bar when collapsed), then name, image, open hours and text. Without the ".all"
 * purchase the text is the teaser, and listening or unlocking goes to the purchase screen.
 */
public class PoiViewFragment extends Fragment {

	private static final String TAG = "PoiViewFragment";
	/**
	 * Sound bar states passed to customizeSoundBarControllers.
	 */
	public static final int PLAYING = 1;
	public static final int PAUSED = 2;
	public static final int STOPPED = 3;

	private OnPOIViewListener mCallBack;
	private JittApplication jittApplication;
	private Asset asset;
	private boolean playOnStart;
	private View view;
	private Button playButton;
	private Button stopButton;
	/**
	 * Image decoded from the mounted expansion directory; owned here and recycled in
	 * onDestroyView.
	 */
	private Bitmap bitmap;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnPOIViewListener, so a wrong host fails at attach
			// time rather than at the first tap.
			mCallBack = (OnPOIViewListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnPOIViewListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		jittApplication = (JittApplication) getActivity().getApplication();
		JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenPoiView");
		// A "play" argument names the asset to start playing at once; otherwise the asset comes
		// from "poiToViewIdx" and is only shown.
		playOnStart = getArguments().containsKey("play");
		asset = (Asset) getArguments().getSerializable(playOnStart ? "play" : "poiToViewIdx");

		view = inflater.inflate(R.layout.poi_view, container, false);
		playButton = (Button) view.findViewById(R.id.sound_bar_play);
		stopButton = (Button) view.findViewById(R.id.sound_bar_stop);
		((TextView) view.findViewById(R.id.sound_bar_title)).setText(asset.getName());
		((TextView) view.findViewById(R.id.poi_view_name)).setText(asset.getName());

		TextView text = (TextView) view.findViewById(R.id.poi_view_text);
		TextView hours = (TextView) view.findViewById(R.id.poi_view_open_hours);
		ImageView image = (ImageView) view.findViewById(R.id.poi_view_image);
		Button unlock = (Button) view.findViewById(R.id.poi_view_unlock);
		if (asset instanceof VisitablePOI) {
			final VisitablePOI poi = (VisitablePOI) asset;
			text.setText(isLocked() ? poi.getTeaser() : poi.getDescription());
			// Example: "mon,600,1020" fills the open hours string with "mon 10:00-17:00"; a POI
			// without hours gets an empty line.
			hours.setText(poi.getOpenHours() == null ? "" : getString(R.string.open_hours, openHours(poi.getOpenHours())));
			if (poi.getCurrentImage() != null) {
				bitmap = BitmapFactory.decodeFile(jittApplication.getMountedDirpath() + "/images/" + poi.getCurrentImage());
				image.setImageBitmap(bitmap);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString("assetImage", poi.getCurrentImage());
						mCallBack.goToFullScreenImage(args);
					}
				});
			}
		} else {
			// A non-POI asset is taken to be a SnippetObject, and a locked snippet shows no text
			// at all.
			text.setText(isLocked() ? "" : ((SnippetObject) asset).getDescription());
			hours.setVisibility(View.GONE);
			image.setVisibility(View.GONE);
		}
		unlock.setVisibility(isLocked() ? View.VISIBLE : View.GONE);
		unlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToPurchase();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlayClick();
			}
		});
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// With no bound service, stop only resets the bar.
					if (service() != null) service().stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				customizeSoundBarControllers(STOPPED);
			}
		});
		// Matches the bar to whatever the service is already playing before any autoplay starts.
		prepareAudioForActualPoi();
		if (playOnStart) play();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The image goes with the view; a later onCreateView decodes it again.
		if (bitmap != null) bitmap.recycle();
		bitmap = null;
		view = null;
	}

	/** "mon,600,1020;tue,..." (day, from and to in minutes since midnight) as "mon 10:00-17:00, tue ...". */
	static String openHours(String hours) {
		StringBuilder sb = new StringBuilder();
		for (String day : hours.split(";")) {
			String[] d = day.split(",");
			// An entry with fewer than three comma fields throws ArrayIndexOutOfBoundsException,
			// and a non-numeric time throws NumberFormatException.
			int from = Integer.parseInt(d[1].trim()), to = Integer.parseInt(d[2].trim());
			if (sb.length() > 0) sb.append(", ");
			// Minutes split into hours and minutes: 600 gives 10:00 (600/60=10, 600%60=0) and 1020
			// gives 17:00.
			sb.append(String.format("%s %d:%02d-%d:%02d", d[0].trim(), from / 60, from % 60, to / 60, to % 60));
		}
		return sb.toString();
	}

	private boolean isLocked() {
		// Locked means the ".all" product for this package is still in the application's list of
		// products to purchase.
		return jittApplication.getSkuToPurchaseList().contains(getActivity().getPackageName() + "." + JittApplication.ALL);
	}

	private IJittPlaybackService service() {
		return jittApplication.getTourService();
	}

	private boolean isPlayingThis() throws RemoteException {
		// True when a service is bound and its current id is this asset's id, whether that audio
		// is playing or paused.
		return service() != null && service().getPlayingId() == asset.getId();
	}

	private void goToPurchase() {
		Bundle args = new Bundle();
		args.putString("skuToPurchase", getActivity().getPackageName() + "." + JittApplication.ALL);
		mCallBack.setAppPurchaseFragment(args);
	}

	private void play() {
		try {
			if (asset instanceof VisitablePOI) service().playPoi(asset.getId());
			else service().playSnippet(asset.getId());
			// The bar follows what the service reports after the request, so a play that did not
			// start shows STOPPED.
			customizeSoundBarControllers(service().isPlaying() ? PLAYING : STOPPED);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void onPlayClick() {
		if (isLocked()) {
			goToPurchase();
			return;
		}
		try {
			// This asset playing is paused, this asset paused is resumed, and anything else starts
			// this asset.
			if (isPlayingThis() && service().isPlaying()) {
				service().pause();
				customizeSoundBarControllers(PAUSED);
			} else if (isPlayingThis()) {
				service().resume();
				customizeSoundBarControllers(PLAYING);
			} else {
				play();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/** Sets the sound bar for this fragment's own POI or snippet, from what the service plays now. */
	public void prepareAudioForActualPoi() {
		int state = STOPPED;
		try {
			// No service, or another asset in the service, leaves the state at STOPPED.
			if (isPlayingThis()) state = service().isPlaying() ? PLAYING : PAUSED;
		} catch (RemoteException e) {
			MyLog.e(TAG, "Service unreachable");
		}
		customizeSoundBarControllers(state);
	}

	/** The panel is open: the bar shows the stop button besides play/pause. */
	public void customizeSoundBarExpanded() {
		// Returns early once onDestroyView has cleared view.
		if (view == null) return;
		stopButton.setVisibility(View.VISIBLE);
	}

	/** The panel is down to its bar: only the title and play/pause show in it. */
	public void customizeSoundBarCollapsed() {
		if (view == null) return;
		stopButton.setVisibility(View.GONE);
	}

	/** PLAYING shows pause, PAUSED and STOPPED show play; stop is enabled unless STOPPED. */
	public void customizeSoundBarControllers(int state) {
		if (view == null) return;
		playButton.setText(state == PLAYING ? R.string.sound_bar_pause : R.string.sound_bar_play);
		stopButton.setEnabled(state != STOPPED);
	}
}
