/*
 * Lets the user pick a tour duration by touching a layered circular image, set four route toggles,
 * and then plan a tour on a background thread. onAttach binds the host activity as the callback,
 * and onCreateView inflates the layout and wires the toggle and touch listeners. The circle
 * bitmaps are decoded in onResume and recycled in onPause, so touch handling only works while the
 * fragment is resumed. Pressing play either hands control straight to the callback or calls
 * planTourNow, which shows a progress dialog and starts PlanningThread. The thread stores the
 * finished tour in the application and reports back through a Handler that dismisses the dialog
 * and, on success, calls newTour.
 */
package net.jalsavo.jitt.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.activities.MapActivity;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.callbacks.OnTimeSelectionListener;
import net.jalsavo.jitt.custom.elements.CustomTextView;

import pt.jalsavo.jitt.JittApplication;
import net.jalsavo.jitt.assets.City;
import net.jalsavo.jitt.tools.GeoTools;
import net.jalsavo.jitt.assets.Snippet;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;
import net.jalsavo.jitt.assets.VisitablePOI;
import pt.jalsavo.jitt.utils.BitmapUtils;
import pt.jalsavo.jitt.utils.MyLog;
import pt.jalsavo.jitt.utils.ScreenTools;

public class TimeSelectionFragment extends Fragment{
	//CLASS variable
	private final static String TAG = "TimeSelectionFragment";
	/**
	 * Assigned in onCreateView from the activity's Application, and read later by the touch
	 * handler and PlanningThread.
	 */
	JittApplication jittApplication;
	/**
	 * Set in onAttach; the close button, the play branches, the Handler and PlanningThread all
	 * report through it.
	 */
	OnTimeSelectionListener mCallBack; 
	//UI variables
	private ImageView buttonBackground;
	private ImageView buttonTxtHours;
	private ImageView playButtonImage;
	private ImageView timeButton;
	private View view;
	
	//Resource Bitmaps
	private Bitmap mBitmapBackground = null;
    /**
     * Every bitmap field is null outside the onResume/onPause window: onResume decodes them and
     * clearResources recycles and nulls them.
     */
    private Bitmap mBitmapHours = null;
    private Bitmap mBitmap2 = null;
    private Bitmap mBitmap4 = null;
    private Bitmap mBitmap8 = null;
    private Bitmap mBitmap2d = null;
    private Bitmap mBitmapJustGo = null;
    private Bitmap mBitmapPlay = null;
    private Bitmap mBitmapPause = null;
    
  //PLANNING variables
    private int timeSelected = 0;
    /**
     * Each index mirrors one toggle: 0 return to start, 1 transport, 2 interiors, 3 ignore
     * visited. The array starts all false, matching the toggles' initial OFF tags. The static
     * flags below hold the same choices, but they belong to the class and outlive any single
     * instance.
     */
    public boolean[] options = new boolean[4];
	//Buttons variables
    protected static boolean start = false;  
    protected static boolean transport = false;
    protected static boolean interiors = false;  
    protected static boolean ignore = false;
  
    /**
     * Reverses onPause: it re-enables the time button and decodes every circle layer again,
     * because clearResources recycled them.
     */
    @Override
	public void onResume(){
		MyLog.i(TAG, "onResume");
		super.onResume();
		timeButton.setEnabled(true);

		//Get screen size
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int x = size.x;
		// Every layer is requested at the same 300 dp square; for example, on a screen with a
		// density of 2 this is 600 px.
		int width = ScreenTools.dpToPixels(getActivity(), 300);
		// If any decode runs out of memory, everything decoded so far is released and all nine
		// layers are decoded again at half the size, so 600 px becomes 300 px. The retry has no
		// catch of its own, so a second OutOfMemoryError propagates.
		try
		{
			mBitmapBackground = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_background, width, width);
			mBitmapHours = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_hours, width, width);
			mBitmap2 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_2, width, width);
			mBitmap4 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_4, width, width);
			mBitmap8 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_8, width, width);
			mBitmap2d = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_2d, width, width);
			mBitmapJustGo = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_go, width, width);
			mBitmapPlay = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_play, width, width);
			mBitmapPause = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_pause, width, width);
		}catch(OutOfMemoryError e)
		{
			//Just in case clean pre-viously allocated
			clearResources();
			// Halving keeps all layers the same size, which the touch hit test needs because it
			// measures against mBitmap2 alone.
			width = width/2;
			mBitmapBackground = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_background, width, width);
			mBitmapHours = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_hours, width, width);
			mBitmap2 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_2, width, width);
			mBitmap4 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_4, width, width);
			mBitmap8 = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_8, width, width);
			mBitmap2d = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_2d, width, width);
			mBitmapJustGo = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_go, width, width);
			mBitmapPlay = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_play, width, width);
			mBitmapPause = BitmapUtils.decodeSampledBitmapFromResource(getResources(), R.drawable.time_circle_pause, width, width);
		}
		
		buttonBackground.setImageBitmap(mBitmapBackground);
		buttonTxtHours.setImageBitmap(mBitmapHours);
		// Uses the pause image when the application already holds a planned tour, so play and
		// pause share one image view.
		if (jittApplication.getTour() != null && jittApplication.getTour().isPlannedTour())
			playButtonImage.setImageBitmap(mBitmapPause); //tour already planned, show pause button
		else
			playButtonImage.setImageBitmap(mBitmapPlay); //no tour, show play button
	}
	
	/**
	 * The button is disabled before its bitmaps are recycled. A disabled view does not deliver
	 * touches to its OnTouchListener, so the hit test cannot read a recycled or null bitmap.
	 */
	@Override
	public void onPause(){
		super.onPause();
		getView().findViewById(R.id.button_time).setEnabled(false);
		clearResources();
	}
	
	/**
	 * Builds the view and all listeners once per view creation. The circle bitmaps are not decoded
	 * here; onResume loads them afterwards.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		jittApplication = (JittApplication)getActivity().getApplication();
		JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenNewTour");
		
		view = inflater.inflate(R.layout.timeselection, container, false);
		//Get time circle views and close button
		buttonBackground = (ImageView) view.findViewById(R.id.button_background);
		buttonTxtHours = (ImageView) view.findViewById(R.id.button_txt_hours);
		playButtonImage = (ImageView) view.findViewById(R.id.button_play_image); 
		timeButton = (ImageView) view.findViewById(R.id.button_time);
		ImageView closeButton = (ImageView) view.findViewById(R.id.time_selection_close_button);
		closeButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				mCallBack.closeTimeSelection();
			}

		});
		
		//Time based functions
		//return to origin button
		final ImageView returnStart = (ImageView) view.findViewById(R.id.returnStart);
		//use transport button
		final ImageView useTransport = (ImageView) view.findViewById(R.id.useTransport);
		final ImageView visitInteriors = (ImageView) view.findViewById(R.id.visitInteriors);
		final ImageView ignoreVisited = (ImageView) view.findViewById(R.id.ignoreVisited);
		
		final RelativeLayout llReturnStart = (RelativeLayout) view.findViewById(R.id.relative_layout_returnStart);
		final RelativeLayout llUseTransport = (RelativeLayout) view.findViewById(R.id.relative_layout_useTransport);
		final RelativeLayout llVisitInteriors = (RelativeLayout) view.findViewById(R.id.relative_layout_visitInteriors);
		final RelativeLayout llIgnoreVisited = (RelativeLayout) view.findViewById(R.id.relative_layout_ignoreVisited);
		
		final CustomTextView ctvReturnStart = (CustomTextView) view.findViewById(R.id.text_view_returnStart);
		final CustomTextView ctvUseTransport = (CustomTextView) view.findViewById(R.id.text_view_useTransport);
		final CustomTextView ctvVisitInteriors = (CustomTextView) view.findViewById(R.id.text_view_visitInteriors);
		final CustomTextView ctvIgnoreVisited = (CustomTextView) view.findViewById(R.id.text_view_ignoreVisited);
		
		
		//Initial State
		llReturnStart.setTag("OFF");
		llUseTransport.setTag("OFF");
		llVisitInteriors.setTag("OFF");
		llIgnoreVisited.setTag("OFF");
		returnStart.setBackgroundResource(R.drawable.return_origin_off);
		useTransport.setBackgroundResource(R.drawable.use_transport_off);
		visitInteriors.setBackgroundResource(R.drawable.visit_interiors_off);
		ignoreVisited.setBackgroundResource(R.drawable.ignore_visited_off);
		ctvReturnStart.setText(R.string.return_to_start);
		ctvUseTransport.setText(R.string.transportation);
		ctvVisitInteriors.setText(R.string.interiors);
		ctvIgnoreVisited.setText(R.string.avoid_visited);
			
		// Each toggle keeps its state as the "ON"/"OFF" tag on its row layout. A click flips the
		// tag, the background, the text colour and the icon, sets the matching static flag, and
		// copies that flag into options.
		llReturnStart.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(llReturnStart.getTag().equals("OFF"))
				{
					llReturnStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_left_rectangle_on));
					ctvReturnStart.setTextColor(getResources().getColor(R.color.white));
					returnStart.setBackgroundResource(R.drawable.return_origin_on);
					llReturnStart.setTag("ON");
					start = true;
				}
				else
				{
					llReturnStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_left_rectangle_off));
					ctvReturnStart.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					returnStart.setBackgroundResource(R.drawable.return_origin_off);
					llReturnStart.setTag("OFF");
					start = false;
				}
				options[0] = start;
			}
		});
		llUseTransport.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(llUseTransport.getTag().equals("OFF"))
				{
					llUseTransport.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_center_rectangle_on));
					ctvUseTransport.setTextColor(getResources().getColor(R.color.white));
					useTransport.setBackgroundResource(R.drawable.use_transport_on);
					llUseTransport.setTag("ON");
					// Turning transport on also sets the static start flag, but only options[1] is
					// written here. The planner's return-to-origin setting therefore follows
					// options[0], which only the first toggle changes.
					start = true;
					transport = true;
				}
				else
				{
					llUseTransport.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_center_rectangle_off));
					ctvUseTransport.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					useTransport.setBackgroundResource(R.drawable.use_transport_off);
					llUseTransport.setTag("OFF");
					transport = false;
				}
				options[1] = transport;
			}
		});
		llVisitInteriors.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(llVisitInteriors.getTag().equals("OFF"))
				{
					llVisitInteriors.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_center_rectangle_on));
					ctvVisitInteriors.setTextColor(getResources().getColor(R.color.white));
					visitInteriors.setBackgroundResource(R.drawable.visit_interiors_on);
					llVisitInteriors.setTag("ON");
					interiors = true;
				}
				else
				{
					llVisitInteriors.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_center_rectangle_off));
					ctvVisitInteriors.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					visitInteriors.setBackgroundResource(R.drawable.visit_interiors_off);
					llVisitInteriors.setTag("OFF");
					interiors = false;
				}
				options[2] = interiors;
			}
		});
		llIgnoreVisited.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(llIgnoreVisited.getTag().equals("OFF"))
				{
					llIgnoreVisited.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_right_rectangle_on));
					ctvIgnoreVisited.setTextColor(getResources().getColor(R.color.white));
					ignoreVisited.setBackgroundResource(R.drawable.ignore_visited_on);
					llIgnoreVisited.setTag("ON");
					ignore = true;
				}
				else
				{
					llIgnoreVisited.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_selection_right_rectangle_off));
					ctvIgnoreVisited.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					ignoreVisited.setBackgroundResource(R.drawable.ignore_visited_off);
					llIgnoreVisited.setTag("OFF");
					ignore = false;
				}
				options[3] = ignore;
			}
		});
			
			
		//Set detection on the time button
		timeButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only the press is handled, so a single tap selects at most one region; move and
				// up events fall through.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					//Get current pixel
					double ratio = (double)timeButton.getWidth()/mBitmap2.getWidth();
					int x = (int)((event.getX())/ratio);
					int y = (int)((event.getY())/ratio);
					//Verify the time selected
					if(mBitmap2.getPixel(x, y) != 0)
					{
						//Set transparencies here
						timeButton.setImageBitmap(mBitmap2);
						playButtonImage.setImageBitmap(mBitmapPlay);
						playButtonImage.setAlpha(1.0f);
						// timeSelected is in minutes. 0 means nothing has been chosen yet, and -1
						// means no time limit.
						timeSelected = 120; //2 hours
					}else if(mBitmap4.getPixel(x, y) != 0)
					{
						timeButton.setImageBitmap(mBitmap4);
						playButtonImage.setImageBitmap(mBitmapPlay);
						playButtonImage.setAlpha(1.0f);
						timeSelected = 240; //4 hours
					}else if(mBitmap8.getPixel(x, y) != 0)
					{
						timeButton.setImageBitmap(mBitmap8);
						playButtonImage.setImageBitmap(mBitmapPlay);
						playButtonImage.setAlpha(1.0f);
						timeSelected = 480; //8 hours
					}else if(mBitmap2d.getPixel(x, y) != 0)
					{
						timeButton.setImageBitmap(mBitmap2d);
						playButtonImage.setImageBitmap(mBitmapPlay);
						playButtonImage.setAlpha(1.0f);
						timeSelected = 960; //16 hours
					}else if(mBitmapJustGo.getPixel(x, y) != 0)
					{
						timeButton.setImageBitmap(mBitmapJustGo);
						playButtonImage.setImageBitmap(mBitmapPlay);
						playButtonImage.setAlpha(1.0f);
						// -1 makes the play branch skip planning and open the map directly.
						timeSelected = -1; //do not finish
					}else if(mBitmapPlay.getPixel(x, y) != 0)
					{
						// With a chosen duration, play either opens the map (for -1) or plans a
						// tour for that many minutes. With no choice, it only reopens the map when
						// a planned tour already exists.
						if (timeSelected != 0) //valid time selected
						{
							//start button was pressed and the tour can be planned
							if (timeSelected == -1)
							{
								//no time limitation... now
								//indications in the map can get in the way of the map tour view, disable them
								MapActivity activity = (MapActivity) getActivity();
								// Only failures inside setLayerIndications are caught and printed,
								// so navigation to the map still happens. The cast to MapActivity
								// is outside the try.
								try {
									activity.setLayerIndications(false);
								} catch(Exception e) {
									e.printStackTrace();
								}
								//take user to the map immediately
								mCallBack.newTour(timeSelected);
							}
							else
							{
								//user selected a time prior to planning
								planTourNow(timeSelected, null); //plan tour now
							}
						}
						else
						{
							//user didn't select a time prior to planning...
							if (jittApplication.getTour() != null && jittApplication.getTour().isPlannedTour())
							{
								//the tour is already planned, go to map
								//indications in the map can get in the way of the map tour view, disable them
								MapActivity activity = (MapActivity) getActivity();
								try {
									activity.setLayerIndications(false);
								} catch(Exception e) {
									e.printStackTrace();
								}
								//take user to the map immediately
								mCallBack.newTour(-1);
							}
							else
							{
								//tour is not planned yet, nothing to do here
							}

						}
					}




				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});
		
		//Check tour and modify play button accordingly
		if (jittApplication.getTour() != null && jittApplication.getTour().isPlannedTour())
			playButtonImage.setImageBitmap(mBitmapPause); //tour already planned, show pause button
		else
		{
			playButtonImage.setImageBitmap(mBitmapPlay); //no tour, show play button
			// The play image stays dimmed until a duration is touched; each selection branch
			// restores the alpha to 1.0.
			playButtonImage.setAlpha(0.3f);
		}
		return view;
	}
	
	/**
	 * Left empty; the view references are captured in onCreateView instead.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Uses the view field saved in onCreateView, since the layout already exists by this
		// callback.
		RelativeLayout llUseTransport = (RelativeLayout) view.findViewById(R.id.relative_layout_useTransport);
		//Check if there are services available
		if(jittApplication.getDataManager().selectTransportService(0L).isEmpty())       
			llUseTransport.setVisibility(View.GONE);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// The host activity must implement OnTimeSelectionListener. Otherwise attaching fails
			// with a ClassCastException that names the activity.
			mCallBack = (OnTimeSelectionListener) activity;
		}
		catch(ClassCastException e)
		{
			throw new ClassCastException(activity.toString()+" must implement OnNewTourListener");
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();		
		MyLog.i(TAG, "onDestroy");
	}
	
	/**
	 * Returns true as soon as the thread starts; the planning result arrives later through the
	 * Handler. The dialog is modal and indeterminate, so it blocks further input until the Handler
	 * dismisses it.
	 */
	public Boolean planTourNow(int visitTime, Location loc){
		final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.planning_tour), true);
	
		// Create a handler to process the outcome of the thread, when finished
		Handler handler = new Handler() {
			
			@Override public void handleMessage(Message msg) {
				
				// Reached on success (message 0) and on failure (message 1); only a planned tour is
				// shown.
				progressDialog.dismiss();
				// Passes the timeSelected field as it is when the message arrives, not the
				// visitTime argument.
				if (msg.what == 0)
					mCallBack.newTour(timeSelected);
			}
		};
		
		// Passes the options array itself, so the thread reads the toggle states as they stand
		// while it runs.
		PlanningThread planningThread = new PlanningThread(visitTime, loc, handler, options);
		planningThread.start();
				
		return true;
	}
	
	/**
	 * Used both by onPause and by the out-of-memory retry in onResume. The image views are cleared
	 * first so they never draw a recycled bitmap. Each bitmap is recycled only if it exists and is
	 * not yet recycled, then nulled, so repeated calls are harmless.
	 */
	public void clearResources() {
		
			//Clear image views
			buttonBackground.setImageBitmap(null);
			buttonTxtHours.setImageBitmap(null);			
			playButtonImage.setImageBitmap(null);
			timeButton.setImageBitmap(null);
			
            //Recycle Bitmaps so we don't occupy a lot of space.
            if (mBitmapBackground!=null && !mBitmapBackground.isRecycled()) {
            	mBitmapBackground.recycle();
            	mBitmapBackground = null;
            }
            if (mBitmapHours!=null && !mBitmapHours.isRecycled()) {
            	mBitmapHours.recycle();
            	mBitmapHours = null;
            }
            if (mBitmap2!=null && !mBitmap2.isRecycled()) {
            	mBitmap2.recycle();
            	mBitmap2 = null;
            }
            if (mBitmap4!=null && !mBitmap4.isRecycled()) {
            	mBitmap4.recycle();
            	mBitmap4 = null;
            }
            if (mBitmap8!=null && !mBitmap8.isRecycled()) {
            	mBitmap8.recycle();
            	mBitmap8 = null;
            }
            if (mBitmap2d!=null && !mBitmap2d.isRecycled()) {
            	mBitmap2d.recycle();
            	mBitmap2d = null;
            }
            if (mBitmapJustGo!=null && !mBitmapJustGo.isRecycled()) {
            	mBitmapJustGo.recycle();
            	mBitmapJustGo = null;
            }
            if (mBitmapPlay!=null && !mBitmapPlay.isRecycled()) {
            	mBitmapPlay.recycle();
            	mBitmapPlay = null;
            }
            if (mBitmapPause!=null && !mBitmapPause.isRecycled()) {
            	mBitmapPause.recycle();
            	mBitmapPause = null;
            }
            // Only a hint to the VM to reclaim the freed bitmap memory; a collection is not
            // guaranteed.
            System.gc();
	}
	
	/**
	 * Starts animation on spin icon
	 */
	public void startAnimation(){
		ImageView animationIV = (ImageView) getView().findViewById(R.id.button_animation);
		// The pivot is the view's centre as measured at call time. The animation turns 350 degrees
		// every 900 ms, repeating forever at a constant speed.
		RotateAnimation anim = new RotateAnimation( 0f, 350f,
				animationIV.getWidth() / 2, animationIV.getHeight() / 2);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(900);
		animationIV.startAnimation(anim);
		animationIV.setVisibility(View.VISIBLE);  
	}
	
	/**
	 * Stops animation on spin icon
	 */
	public void stopAnimation(){
		// Clearing the animation and hiding the view undoes startAnimation; calling it when
		// nothing is spinning has no effect.
		ImageView animationIV = (ImageView) getView().findViewById(R.id.button_animation);
		animationIV.setAnimation(null);
		animationIV.setVisibility(View.GONE);
	}
	
	/**
	 * Builds and stores a tour off the UI thread, then always signals the handler: message 0, or 1
	 * when planning fails.
	 * The tour is published to the application only if every step succeeds.
	 */
	private class PlanningThread extends Thread {
		/**
		 * Posts 0 after the tour is stored, or 1 from the catch block.
		 */
		private Handler handler;
		private int visitTime;
		/**
		 * Index meanings follow the fragment's options array: 0 return to start, 1 transport, 2
		 * interiors, 3 ignore visited.
		 */
		private boolean[] optionsFiltersArray;
		private Location loc;
		
		public PlanningThread(int visitTime, Location loc, Handler handler, boolean[] optionsArray) {
			this.handler = handler;
			this.visitTime = visitTime;
			this.loc = loc;
			this.optionsFiltersArray = optionsArray;
		}
		
		/**
		 * Runs off the UI thread. It loads POIs, the city and snippets from the data manager,
		 * configures a fresh GeoTools planner, picks a start point, plans, and retries once
		 * without filters if the tour is empty. The tour is marked planned, made persistent and
		 * stored in the application only at the end. Any exception skips the storing and posts
		 * message 1.
		 */
		public void run() {
			//get set of available POIs
			ArrayList<Visitable> pois = jittApplication.getDataManager().getPois();
			//get active city
			City city = jittApplication.getDataManager().getCity();
			//get set of available snippets
			ArrayList<Snippet> snippets = jittApplication.getDataManager().getSnippets();
			//init geotools
			GeoTools geotools = new GeoTools();
			geotools.setDataManager(jittApplication.getDataManager());
			//set climb and descent speed, in meters per minute (m/min)
			GeoTools.setClimbMetersPerMinute(15); //meters of climbing per minute
			// The climb and descent speeds are set through static setters, so they apply to
			// GeoTools as a whole, not just to this instance.
			GeoTools.setDescentMetersPerMinute(25); //meters of descent per minute
			//Plan tour
			try {
				geotools.setPlanningTechnique("bestnextwithtwoopt");
				geotools.setPlannerCity(city);
				geotools.setPlannerInitialPois(pois);
				geotools.setPlannerInitialSnippets(snippets);
				geotools.setMinutesPerKM(20); 
				//impact of priority in tour planning
				geotools.setPriorityVsTime(1);
				// The options then become planner parameters. [0] sets return_to_origin directly,
				// and [1] also creates or discards the metro tools. [2] and [3] are inverted:
				// interiors ON gives avoid_interiors false, and ignore-visited ON gives
				// use_visited false.
				geotools.setTimePenalty(0.2);
				//option: return or not to origin?
				if (optionsFiltersArray[0])
					geotools.setPlannerParameter("return_to_origin", "true");
				else
					geotools.setPlannerParameter("return_to_origin", "false");
				//option: use transport when available?
				if (optionsFiltersArray[1])
				{
					// Metro data is loaded for the current city's id only when transport is
					// enabled.
					geotools.initMetroTools(jittApplication.getDataManager(), city.getId());
					geotools.setPlannerParameter("use_metro", "true");
				} 
				else
				{
					geotools.killMetroTools();
					geotools.setPlannerParameter("use_metro", "false");
				} 
				//options: use previously visited POIs?
				if (!optionsFiltersArray[3])
					geotools.setPlannerParameter("use_visited", "true");
				else
					geotools.setPlannerParameter("use_visited", "false");
				//options: avoid going indoors?
				if (!optionsFiltersArray[2])
					geotools.setPlannerParameter("avoid_interiors", "true");
				else
					geotools.setPlannerParameter("avoid_interiors", "false");
				//plan tour from user's location
				VisitablePOI start = new VisitablePOI();
				// A synthetic starting POI with priority 0; only its coordinates change depending
				// on where the user is.
				start.setName("* Starting Point ");
				start.setCategory(1);
				start.setPriority(0);
				float centerLat = (float) city.getLat();
				float centerLon = (float) city.getLon();
				geotools.setCenterLat(centerLat);
				geotools.setCenterLon(centerLon);
				// Writes the city centre into the application's centre location as well as into
				// the planner.
				jittApplication.getJlm().getCenterLocation().setLatitude(centerLat);
				jittApplication.getJlm().getCenterLocation().setLongitude(centerLon);
				//
				//get current coordinates
				double lat, lon;
				// Without a known user location, the city centre stands in for it, and the check
				// below then runs on those coordinates.
				if (jittApplication.getJlm().getUserLocation() != null)
				{
					lat = jittApplication.getJlm().getUserLocation().getLatitude();
					lon = jittApplication.getJlm().getUserLocation().getLongitude();
				}
				else
				{
					lat = centerLat;
					lon = centerLon;
				}
				//check if the user is within the map's limits 
				boolean inMap = mCallBack.canGoToMap(lat, lon);
				// The callback decides whether the coordinates lie within the map. If they do not,
				// the tour starts from the city centre instead.
				if (inMap)
				{
					//use user coordinates as starting point
					Log.e(TAG, "Using USER coordinates");
					start.setLat((float) lat);
					start.setLon((float) lon);
				}
				else
				{
					//set initial coordinates as city center
					start.setLat(centerLat);
					start.setLon(centerLon);
					Log.i(TAG, "WARNING: no coordinates - using city centre");
				}
				//
				//plan tour
				SimpleTour tour = geotools.planTour(start, this.visitTime, 1); //create a tour with start point
				// Stores the creation time as epoch milliseconds.
				tour.setRealTimeUsed(System.currentTimeMillis()); //time of tour creation
				//inform analytics of the tour planned
				JiTTAnalytics.tourPlanningWithTime(getActivity().getApplicationContext(), visitTime, optionsFiltersArray[0], optionsFiltersArray[2], optionsFiltersArray[1], optionsFiltersArray[3]);
				//
				if (tour.getPois().size() == 0)
				{
					//no POIs selected for tour... try again
					Log.e(TAG, "### No POIs selected for tour... try again...");
					//ignore all filters
					geotools.setPlannerParameter("ignore_filters", "true");
					//get ALL POIs again
					pois = jittApplication.getDataManager().getPois();
					// The POI list is fetched again and the planner is reseeded before the single
					// retry with ignore_filters set. If this tour is also empty, it is still
					// stored.
					geotools.setPlannerInitialPois(pois);
					//plan tour
					tour = geotools.planTour(start, this.visitTime, 1); //create a tour with start point
				}
				// Marking the tour planned before storing it is what makes onResume and the touch
				// handler treat it as an existing planned tour.
				tour.setPlannedTour(true); //set to planned tour
				tour.makeTourPersistent(getActivity().getApplicationContext());
				tour.setApplicationContext(getActivity().getApplicationContext());
				// Publishing to the application is the last step, so an exception earlier in the
				// try leaves any previous tour in place.
				jittApplication.setTour(tour);
				
			} catch(Exception e) {
				e.printStackTrace();
				// Returning here prevents message 0 from following message 1.
				handler.sendEmptyMessage(1);
				return;
			}
			// Message 0 on success, 1 from the catch block, so the progress dialog is always dismissed.
			handler.sendEmptyMessage(0);
		}
	}
}
