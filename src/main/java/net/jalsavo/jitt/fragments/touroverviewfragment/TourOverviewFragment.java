/*
 * Lists the application's SimpleTour in a ListView backed by the rows field, which refreshList
 * fills again from getFinalTourArray. Row taps and row buttons hand the asset to the host activity
 * through OnTourOverviewListener. Removing a POI changes the tour itself, rebuilds this list and
 * then asks the activity to refresh its own tour display.
 */
package net.jalsavo.jitt.fragments.touroverviewfragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.assets.Asset;
import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.callbacks.OnTourOverviewListener;

import pt.jalsavo.jitt.JittApplication;

/**
 * The tour as a list, in the order of SimpleTour.getFinalTourArray (city, then each POI after the
 * snippets listened at it). A POI row centres the map on it, its details button opens it, its remove
 * button takes it out of the tour; the heading button opens the POI the user is heading to.
 */
public class TourOverviewFragment extends Fragment {

	private OnTourOverviewListener mCallBack;
	private SimpleTour tour;
	/**
	 * The adapter holds this same list, so refreshList changes it in place and only has to notify.
	 */
	private final ArrayList<Asset> rows = new ArrayList<Asset>();
	private ArrayAdapter<Asset> adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallBack = (OnTourOverviewListener) activity;
		} catch (ClassCastException e) {
			// The host activity must implement OnTourOverviewListener, so a wrong host fails at
			// attach time.
			throw new ClassCastException(activity.toString() + " must implement OnTourOverviewListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenTourOverview");
		// The tour held by JittApplication; removePoi below acts on this object.
		tour = ((JittApplication) getActivity().getApplication()).getTour();
		View view = inflater.inflate(R.layout.tour_overview, container, false);
		adapter = new TourAdapter(getActivity());
		ListView list = (ListView) view.findViewById(R.id.tour_overview_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				Asset a = rows.get(position);
				// Visitable rows centre the map, city rows do nothing, and any other row opens its
				// details.
				if (a instanceof Visitable) mCallBack.goToPOI((Serializable) a);
				else if (!(a instanceof City)) mCallBack.goToDetailPOI((Serializable) a);
			}
		});
		view.findViewById(R.id.tour_overview_heading).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens while no POI is being headed to.
				if (tour.getHeadingPoi() != null) mCallBack.setPoiVIewTourFragment(tour.getHeadingPoi());
			}
		});
		// Fills the list before the view is returned.
		refreshList();
		return view;
	}

	public void refreshList() {
		rows.clear();
		rows.addAll(tour.getFinalTourArray());
		adapter.notifyDataSetChanged();
	}

	private class TourAdapter extends ArrayAdapter<Asset> {

		TourAdapter(Context context) {
			super(context, R.layout.tour_overview_row, rows);
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// Rows are recycled, so every text, colour, visibility and listener below is set again
			// for each position.
			if (row == null) row = LayoutInflater.from(getContext()).inflate(R.layout.tour_overview_row, parent, false);
			final Asset a = rows.get(position);
			TextView number = (TextView) row.findViewById(R.id.tour_overview_row_number);
			Button details = (Button) row.findViewById(R.id.tour_overview_row_details);
			Button remove = (Button) row.findViewById(R.id.tour_overview_row_remove);
			((TextView) row.findViewById(R.id.tour_overview_row_name)).setText(a.getName());
			boolean poi = a instanceof Visitable;
			// POIs show their tour position, the city shows nothing, and other rows show a note
			// sign (U+266A).
			number.setText(poi ? String.valueOf(((Visitable) a).getPositionOnTour()) : a instanceof City ? "" : "\u266A");
			// The heading POI is light blue even if played; otherwise played rows are grey and the
			// rest white. A null played value counts as not played.
			row.setBackgroundColor(a == tour.getHeadingPoi() ? 0xFFBBDEFB : Boolean.TRUE.equals(a.getPlayed()) ? 0xFFE0E0E0 : 0xFFFFFFFF);
			// Only POI rows get the details and remove buttons.
			details.setVisibility(poi ? View.VISIBLE : View.GONE);
			remove.setVisibility(poi ? View.VISIBLE : View.GONE);
			details.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallBack.goToDetailPOI((Serializable) a);
				}
			});
			remove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reachable only from POI rows, where the button is visible, so the asset is a
					// Visitable.
					tour.removePoi((Visitable) a);
					// Rebuilds rows so the numbers match the changed tour before the activity is
					// told.
					refreshList();
					mCallBack.refreshTour();
				}
			});
			return row;
		}
	}
}
