/*
 * Feeds one day's events to a ListView, with a header image placed before them. Position 0 is
 * always the image row and position n shows event n-1, so the count is the list size plus one.
 * Each row comes from the schedule_row layout, reused when the list passes an old view back, and
 * getView switches that layout between its image part and its time-and-text part. The day number
 * given at construction picks which drawable the header shows.
 */
package net.jalsavo.jitt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.jalsavo.agenda.Event;

public class EventArrayAdapter extends BaseAdapter {
	private static final String TAG = "EventArrayAdapter";
	private LayoutInflater inflater;
	private ArrayList<Event> eventData;
	private int actualDay;
	private Context ctx;

	/**
	 * Keeps the given list itself rather than a copy; setEventData later swaps in a different
	 * list.
	 */
	public EventArrayAdapter(Context ctx, LayoutInflater inflater, ArrayList<Event> eventData, int actualDay) {
		this.inflater = inflater;
		this.eventData = eventData;
		this.actualDay = actualDay;
		this.ctx = ctx;
	}

	public ArrayList<Event> getEventData() {
		return eventData;
	}

	public void setEventData(ArrayList<Event> eventData) {
		this.eventData = eventData;
	}

	@Override
	public int getCount() {
		// The extra one is the header image row, so an empty day still shows one row.
		return eventData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Row 0 is the header image, events start at row 1
		return position == 0 ? null : eventData.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the header row has id 0 and the first event has id 1.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		// Rows are recycled, so a reused view may still carry the other mode's visibility; that is
		// why both branches below set all three parts every time.
		if (convertView == null) {
			view = inflater.inflate(R.layout.schedule_row, null);
		}

		LinearLayout llDate = (LinearLayout) view.findViewById(R.id.layout_hour);
		LinearLayout llText = (LinearLayout) view.findViewById(R.id.layout_text);
		ImageView image = (ImageView) view.findViewById(R.id.layout_image);

		if (position == 0) {
			llDate.setVisibility(View.GONE);
			llText.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);

			// Days 0, 2 and 3 use the drawable with the same number, day 1 uses schedule_image_4,
			// and any other day, such as 4, falls back to schedule_image_1.
			if (actualDay == 0) {
				image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.schedule_image_0));

			} else if (actualDay == 1) {
				image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.schedule_image_4));

			} else if (actualDay == 2) {
				image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.schedule_image_2));

			} else if (actualDay == 3) {
				image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.schedule_image_3));

			} else {
				image.setImageDrawable(ctx.getResources().getDrawable(R.drawable.schedule_image_1));
			}
		}

		if (position != 0) {
			llDate.setVisibility(View.VISIBLE);
			llText.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);

			TextView tvDate = (TextView) view.findViewById(R.id.schedule_date);
			// Start and end time are joined by a dash, e.g. stored strings 09:00 and 10:30 show as
			// 09:00 - 10:30.
			tvDate.setText(eventData.get(position - 1).getStartTime() + " - "
					+ eventData.get(position - 1).getEndTime());

			TextView tv = (TextView) view.findViewById(R.id.schedule_title);
			tv.setText(eventData.get(position - 1).getTitle());

			TextView tvDescription = (TextView) view.findViewById(R.id.schedule_description);
			tvDescription.setText(eventData.get(position - 1).getDescription());

		}

		return view;
	}

}
