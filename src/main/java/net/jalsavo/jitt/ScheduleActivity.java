/*
 * Shows a five-page week schedule parsed from a CSV kept on the device and refreshed from the
 * network. The activity only hosts PlaceholderFragment, which points the shared
 * GoogleDocsDataService at a folder on external storage, fills the pager from the stored file,
 * then starts a download unless the last successful one was stamped within a minute or two of the
 * current minute of the day. Both jobs finish off the main thread and hand their results over
 * through a Handler, where a fresh EventPagerAdapter replaces the old one. EventPagerAdapter
 * builds each page on demand, filtering the events by the page's day label and handing the matches
 * to an EventArrayAdapter.
 */
package net.jalsavo.jitt;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import net.jalsavo.agenda.Event;
import net.jalsavo.agenda.GoogleDocsDataService;
import net.jalsavo.jitt.custom.elements.CustomTextView;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import pt.jalsavo.jitt.utils.MyLog;

public class ScheduleActivity extends Activity {

	protected static final String TAG = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		// On recreation the fragment manager restores the fragment itself, so it is added only on
		// a fresh start to avoid a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.container, new PlaceholderFragment()).commit();
		}

		// The action bar is hidden; the fragment's own close button finishes the activity instead.
		getActionBar().hide();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Static, so these are shared by every instance of the fragment and outlive it; the load
		 * and download callbacks below replace them.
		 */
		private static EventPagerAdapter eventsPagerAdapter;
		private static ViewPager viewPager;
		private GoogleDocsDataService gds;
		private LayoutInflater inflater;

		/**
		 * Created along with the fragment, so it is bound to the thread that built it, and the
		 * callbacks use it to move view updates onto that thread.
		 */
		final Handler mainThreadHandler = new Handler();
		private static final String TAG = "PlaceholderFragment";

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MyLog.i(TAG, "onCreateView");

			// The inflater is kept because the pager adapters built later need it to create pages
			// and rows.
			View rootView = inflater.inflate(R.layout.fragment_schedule, container, false);
			this.inflater = inflater;

			CustomTextView btClose = (CustomTextView) rootView.findViewById(R.id.button_close);
			btClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});

			return rootView;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			// Initialize Google Docs Data Service Object
			gds = GoogleDocsDataService.getInstance();
			// setDocPath creates this folder when it is missing; the service then reads and writes
			// data.csv inside it.
			gds.setDocPath(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/Android/data/" + getActivity().getApplicationInfo().packageName + "/");

			// Retry Button
			Button retryButton = (Button) getView().findViewById(R.id.button_retry);
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					downloadData();
				}
			});

			viewPager = (ViewPager) getView().findViewById(R.id.pager);
			// An adapter over an empty list reports zero pages, so the pager stays blank until a
			// load or download brings events.
			eventsPagerAdapter = new EventPagerAdapter(new ArrayList<Event>(), this.inflater, getActivity()
					.getApplicationContext(), viewPager);
			viewPager.setAdapter(eventsPagerAdapter);
			viewPager.setCurrentItem(0);

			// The local load and the download start together; whichever posts its update later
			// sets the adapter last.
			loadExistingData();
			downloadData();
		}

		private void loadExistingData() {
			// The done callback can fire on a pool thread, so it only posts the UI update to the
			// main thread handler.
			gds.loadData().done(new DoneCallback<ArrayList<Event>>() {

				@Override
				public void onDone(final ArrayList<Event> result) {

					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							// The screen may have closed before the load ended.
							if (getActivity() == null) {
								return;
							}
							// A new adapter is built instead of updating the old one, so the pager
							// re-creates every page from the parsed list.
							eventsPagerAdapter = new EventPagerAdapter(result, inflater, getActivity()
									.getApplicationContext(), viewPager);
							viewPager.setAdapter(eventsPagerAdapter);
						}
					});
				}
			});
		}

		private void downloadData() {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
					.getApplicationContext());
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			Calendar calendar = Calendar.getInstance();
			// Calendar.HOUR_OF_DAY runs 0–23, so 3:15 PM gives 15*60+15 = 915 minutes.
			final int minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);

			// The download is skipped only when now minus the stored minute lies between -2 and 1.
			// With 915 stored, 916 skips and 917 downloads; 913 skips and 912 downloads. Past
			// midnight, 1439 stored and now 0 gives -1439, so it downloads. A missing key reads as
			// 1, so a first run at minutes 0 to 2 skips.
			if (minuteOfDay - prefs.getInt("updateHour", 1) >= 2 || minuteOfDay - prefs.getInt("updateHour", 1) < -2) {
				// The spinner shows and the retry panel hides before the request starts; the done
				// and fail callbacks each undo one of these.
				ProgressBar p = (ProgressBar) getView().findViewById(R.id.loadingProgress);
				p.setVisibility(View.VISIBLE);

				LinearLayout retryLayout = (LinearLayout) getView().findViewById(R.id.retry_layout);
				retryLayout.setVisibility(View.GONE);

				// The service attaches its own handler to this promise that saves the downloaded
				// text to data.csv and reparses it into the service's list.
				gds.downloadData().done(new DoneCallback<String>() {

					@Override
					public void onDone(String result) {
						// The minute is stored only after a successful download, so a failure
						// leaves the check above keyed to the last success.
						prefsEditor.putInt("updateHour", minuteOfDay);
						prefsEditor.commit();

						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								// The screen may have closed before the download ended.
								if (getActivity() == null) {
									return;
								}
								ProgressBar p = (ProgressBar) getView().findViewById(R.id.loadingProgress);
								p.setVisibility(View.GONE);

								// Reads the service's parsed list rather than the callback
								// argument, which is the raw CSV text.
								eventsPagerAdapter = new EventPagerAdapter(GoogleDocsDataService
										.getInstance().getData(), inflater, getActivity()
										.getApplicationContext(), viewPager);
								viewPager.setAdapter(eventsPagerAdapter);
							}
						});
					}
				}).fail(new FailCallback<Throwable>() {
					@Override
					public void onFail(Throwable exception) {

						// On failure the spinner hides and the retry panel shows; its button calls
						// downloadData again, which still applies the minute check.
						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								// Returns when the fragment has no view any more, since every
								// lookup below needs one.
								if (getView() == null) {
									return;
								}
								ProgressBar p = (ProgressBar) getView()
										.findViewById(R.id.loadingProgress);
								p.setVisibility(View.GONE);

								LinearLayout retryLayout = (LinearLayout) getView()
										.findViewById(R.id.retry_layout);
								retryLayout.setVisibility(View.VISIBLE);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Adapter for the displaying the event data.
	 */
	static class EventPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private ArrayList<Event> eventData;
		private Context ctx;
		private ViewPager pager;
		/**
		 * Set by instantiateItem for the page being built and read in that same call when the row
		 * adapter is made.
		 */
		private int actualDay;
		public View mCurrentView;

		public EventPagerAdapter(ArrayList<Event> eventData, LayoutInflater inflater, Context ctx,
				ViewPager pager) {
			this.eventData = eventData;
			this.inflater = inflater;
			this.ctx = ctx;
			this.pager = pager;
		}

		public ArrayList<Event> getEventData() {
			return eventData;
		}

		public void setEventData(ArrayList<Event> eventData) {
			this.eventData = eventData;
		}

		@Override
		public int getCount() {
			// Five fixed pages, Monday to Thursday plus Information, as soon as any event exists;
			// an empty list gives no pages at all.
			return eventData.size() > 0 ? 5 : 0;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity check pairs
			// each page with its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Each call inflates a fresh page; destroyItem removes it again once the pager drops
			// that position.
			View view = inflater.inflate(R.layout.schedule_adapter, null);
			ArrayList<Event> eventDayData = null;
			String actualDate = null;

			LinearLayout parent = (LinearLayout) view.findViewById(R.id.event_adapter);
			ListView listView = (ListView) parent.findViewById(R.id.listview);

			final ImageView btPrevious = (ImageView) view.findViewById(R.id.button_previous);
			final ImageView btNext = (ImageView) view.findViewById(R.id.button_next);

			RelativeLayout tabWeekDay = (RelativeLayout) view.findViewById(R.id.tab_week_day);
			TextView textWeekDay = (TextView) view.findViewById(R.id.text_week_day);

			// The position fixes the label events are matched against, the tab colour and the day
			// number for the header image; e.g. position 2 gives Wednesday, yellow and day 2.
			switch (position) {
				case 0:
					// INVISIBLE keeps the arrow's space in the layout while hiding it; the last
					// page does the same for the forward arrow.
					btPrevious.setVisibility(View.INVISIBLE);
					tabWeekDay.setBackgroundColor(this.ctx.getResources().getColor(
							R.color.purple_schedule));
					textWeekDay.setText("Monday");
					actualDate = "Monday";
					actualDay = 0;
					break;
				case 1:
					tabWeekDay.setBackgroundColor(this.ctx.getResources().getColor(R.color.green_schedule));
					textWeekDay.setText("Tuesday");
					actualDate = "Tuesday";
					actualDay = 1;
					break;
				case 2:
					tabWeekDay.setBackgroundColor(this.ctx.getResources().getColor(R.color.yellow_schedule));
					textWeekDay.setText("Wednesday");
					actualDate = "Wednesday";
					actualDay = 2;
					break;
				case 3:
					tabWeekDay.setBackgroundColor(this.ctx.getResources().getColor(R.color.pink_schedule));
					textWeekDay.setText("Thursday");
					actualDate = "Thursday";
					actualDay = 3;
					break;
				case 4:
					btNext.setVisibility(View.INVISIBLE);
					tabWeekDay.setBackgroundColor(this.ctx.getResources().getColor(R.color.green_schedule));
					textWeekDay.setText("Information");
					actualDate = "Information";
					actualDay = 4;
					break;
			}

			eventDayData = new ArrayList<Event>();

			// Split the events data
			for (int i = 0; i < this.eventData.size(); i++) {
				// Matching uses exact, case-sensitive equals on the Screen column, so an event
				// whose screen reads wednesday or carries a trailing space lands on no page.
				if (this.eventData.get(i).getScreen().equals(actualDate)) {
					eventDayData.add(this.eventData.get(i));
				}
			}

			// The day number lets the list's header row show that day's image.
			EventArrayAdapter adapter = new EventArrayAdapter(this.ctx, this.inflater, eventDayData,
					this.actualDay);
			listView.setAdapter(adapter);
			((ViewPager) container).addView(view, 0);

			btPrevious.setOnClickListener(new View.OnClickListener() {
				// ** Clicked Back **
				@Override
				public void onClick(View v) {
					// The position is captured per page, so page 2's back arrow moves to page 1
					// and its forward arrow to page 3; the hidden arrows on pages 0 and 4 take no
					// clicks.
					pager.setCurrentItem(position - 1);
				}
			});

			btNext.setOnClickListener(new View.OnClickListener() {
				// ** Clicked Forward **
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position + 1);
				}
			});
			return view;
		}

		/**
		 * The cast requires the root of schedule_adapter to be a LinearLayout.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}
	}
}
