/*
 * Builds a panel where the user picks the sort order of a free tour, switches the Wi-Fi hotspot
 * and public-utility map layers on or off, and opens share, rate and legal screens. The host
 * activity must implement onJustGoFiltersListener; onAttach casts it, and every action is reported
 * through that callback. The two layer switches keep their state in the default SharedPreferences
 * under "loadWifi" and "loadUtilities". Those keys are read when the view is built, to paint which
 * half of each switch is on, and written on each click. Sorting reads the tour from the
 * JittApplication captured in onActivityCreated, sets an order code of 0, 1 or 2 and stores the
 * tour back.
 */
package net.jalsavo.jitt.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;
import net.jalsavo.jitt.callbacks.onJustGoFiltersListener;
import net.jalsavo.jitt.custom.elements.CustomTextView;
import net.jalsavo.jitt.xml.UtilitiesImport;
import net.jalsavo.jitt.xml.WifiHotspotsImport;
import net.jalsavo.jitt.xml.WifiXmlFileContentHandler;

import pt.jalsavo.jitt.JittApplication;
import net.jalsavo.jitt.assets.SimpleTour;
import net.jalsavo.jitt.assets.Visitable;

public class JustGoFiltersFragment extends Fragment implements PopupMenu.OnMenuItemClickListener{
	
	 
	 private static final String TAG = null;
	 
	 private Context applicationContext;
	 
	 
	 
	 /**
	  * Set in onAttach. The click handlers call through it without a null check, so they assume
	  * the fragment is still attached.
	  */
	 onJustGoFiltersListener mCallBack;
	 JittApplication jittApplication;
	 
	 ArrayList<Visitable> pois;
	 Boolean alphabetic;
	 Boolean relevance;
	 Boolean distance;
	 Visitable endPoint;
	 private SimpleTour tour;
	 private WifiXmlFileContentHandler WHS;
	 
	 /**
	  * These strings serve both as preference keys and as the layer name given to removeLayers, so
	  * the stored flag and the removed layer stay matched.
	  */
	 private String LOAD_WIFI = "loadWifi";
	 private String LOAD_UTILITIES = "loadUtilities";
	 
	 boolean filter;

	 @Override
	 public void onAttach(Activity activity) {
	     super.onAttach(activity);

	     // This makes sure that the container activity has implemented
	     // the callback interface. If not, it throws an exception
	     try {
	         mCallBack = (onJustGoFiltersListener) activity;
	     } catch (ClassCastException e) {
	         throw new ClassCastException(activity.toString()
	                 + " must implement onJustGoFiltersListener");
	     }
	 }

	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

		 	JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenFilter");
		 	
			View justGo = inflater.inflate(R.layout.justgo_filters, container, false);
			
			RadioButton alphabetic = (RadioButton) justGo.findViewById(R.id.alphabetic);
			RadioButton relevance = (RadioButton) justGo.findViewById(R.id.relevance);
			RadioButton distance = (RadioButton) justGo.findViewById(R.id.sorting);
			final RadioGroup radio = (RadioGroup) justGo.findViewById(R.id.options);
			// Relevance is the preselected order.
			final RadioButton relevanceChecked = (RadioButton) justGo.findViewById(R.id.relevance);
			
			//option selected
			relevanceChecked.setChecked(true);
			
			CustomTextView credits_terms = (CustomTextView) justGo.findViewById(R.id.terms_conditions);
			credits_terms.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    		        showPopup(v);
    		    }
    		});
			
			//radioGroup listener
			radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				   @Override
				   public void onCheckedChanged(RadioGroup group, int checkedId) {
				       // Each button maps to an order code: alphabetic gives 0, relevance gives 1,
				       // and the "sorting" id gives 2 (distance). The analytics event is logged
				       // even when a planned tour ignores the change.
				       switch(checkedId)
				       {
				           case R.id.alphabetic:
				        	   reorganizePoisAlphabetic();
				        	   JiTTAnalytics.sortChanged(getActivity().getApplicationContext(), "alphabetic", getString(R.string.obb_name));
				               break;
				           case R.id.relevance:
				        	   reorganizePoisRelevance();
				        	   JiTTAnalytics.sortChanged(getActivity().getApplicationContext(), "relevance", getString(R.string.obb_name));
				               break;
				               
				           case R.id.sorting:
				        	   reorganizePoisDistance();
				        	   JiTTAnalytics.sortChanged(getActivity().getApplicationContext(), "sorting", getString(R.string.obb_name));
				               break;
				       }//end of switch

				   }//end of onCheckedChanged

			});
			
			
			
			final LinearLayout buttonWifiOff = (LinearLayout) justGo.findViewById(R.id.linear_layout_wifi_off);
			final LinearLayout buttonWifiOn = (LinearLayout) justGo.findViewById(R.id.linear_layout_wifi_on);
			final CustomTextView textButtonWifiOn = (CustomTextView) justGo.findViewById(R.id.text_view_wifi_on);
			final CustomTextView textButtonWifiOff = (CustomTextView) justGo.findViewById(R.id.text_view_wifi_off);
			
			final SharedPreferences getPrefs = PreferenceManager
	        .getDefaultSharedPreferences(getActivity().getApplicationContext());
			
			//check LOAD_WIFI value
			if(getPrefs.getBoolean(LOAD_WIFI,false) == true) {
				buttonWifiOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_off));
				buttonWifiOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_on));
				textButtonWifiOff.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
				textButtonWifiOn.setTextColor(getResources().getColor(R.color.white));
			}
			else {
				buttonWifiOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_on));
				buttonWifiOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_off));
				textButtonWifiOff.setTextColor(getResources().getColor(R.color.white));
				textButtonWifiOn.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
			}
				
			// Switching off repaints first, then persists false, then asks the host to drop the
			// layer named by the key.
			buttonWifiOff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonWifiOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_on));
					buttonWifiOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_off));
					textButtonWifiOff.setTextColor(getResources().getColor(R.color.white));
					textButtonWifiOn.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					final SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(getActivity().getApplicationContext());
					final SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putBoolean(LOAD_WIFI, false);
					// commit writes synchronously, so the flag is already stored when the host
					// callback runs.
					prefsEditor.commit();
					mCallBack.removeLayers(LOAD_WIFI);
					
				}
			});
			
			// Switching on imports the hotspot data inside the click handler, before the flag is
			// saved and the resulting array is passed to the host.
			buttonWifiOn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonWifiOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_off));
					buttonWifiOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_on));
					textButtonWifiOff.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					textButtonWifiOn.setTextColor(getResources().getColor(R.color.white));
					final SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(getActivity().getApplicationContext());
					final SharedPreferences.Editor prefsEditor = prefs.edit();
					 // A fresh importer is built on every click, so the data is imported again
					 // each time the switch is turned on.
					 final WifiHotspotsImport wf = new WifiHotspotsImport(getActivity().getApplicationContext());
					 wf.Import();
					prefsEditor.putBoolean(LOAD_WIFI, true);
					prefsEditor.commit();
					mCallBack.wifiLayer(wf.getWifiArray());
				}
			});
			
			
			final LinearLayout buttonUtilitiesOff = (LinearLayout) justGo.findViewById(R.id.linear_layout_public_fac_off);
			final LinearLayout buttonUtilitiesOn = (LinearLayout) justGo.findViewById(R.id.linear_layout_public_fac_on);
			final CustomTextView textButtonUtilitiesOn = (CustomTextView) justGo.findViewById(R.id.text_view_public_fac_on);
			final CustomTextView textButtonUtilitiesOff = (CustomTextView) justGo.findViewById(R.id.text_view_public_fac_off);
			
			//check LOAD_UTILITIES value
			if(getPrefs.getBoolean(LOAD_UTILITIES,false)==true) {
				buttonUtilitiesOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_off));
				buttonUtilitiesOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_on));
				textButtonUtilitiesOff.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
				textButtonUtilitiesOn.setTextColor(getResources().getColor(R.color.white));
			}
			else {
				buttonUtilitiesOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_on));
				buttonUtilitiesOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_off));
				textButtonUtilitiesOff.setTextColor(getResources().getColor(R.color.white));
				textButtonUtilitiesOn.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
			}
			
			buttonUtilitiesOff.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonUtilitiesOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_on));
					buttonUtilitiesOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_off));
					textButtonUtilitiesOff.setTextColor(getResources().getColor(R.color.white));
					textButtonUtilitiesOn.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					final SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(getActivity().getApplicationContext());
					final SharedPreferences.Editor prefsEditor = prefs.edit();
					prefsEditor.putBoolean(LOAD_UTILITIES, false);
					prefsEditor.commit();
					mCallBack.removeLayers(LOAD_UTILITIES);
					
				}
			});
			
			// Like the Wi-Fi "on" handler, this imports the utilities data synchronously before
			// saving true and passing the array to the host.
			buttonUtilitiesOn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					buttonUtilitiesOff.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_right_button_off));
					buttonUtilitiesOn.setBackgroundDrawable(getResources().getDrawable(R.drawable.utilities_left_button_on));
					textButtonUtilitiesOff.setTextColor(getResources().getColor(R.color.blue_text_and_icons));
					textButtonUtilitiesOn.setTextColor(getResources().getColor(R.color.white));
					final SharedPreferences prefs = PreferenceManager
			        .getDefaultSharedPreferences(getActivity().getApplicationContext());
					final SharedPreferences.Editor prefsEditor = prefs.edit();
					 final UtilitiesImport ui = new UtilitiesImport((getActivity().getApplicationContext()));
					 ui.Import();
					prefsEditor.putBoolean(LOAD_UTILITIES, true);
					prefsEditor.commit();
					mCallBack.utilitiesLayer(ui.getUtilitiesArray());
				}
			});
			
			final LinearLayout share = (LinearLayout) justGo.findViewById(R.id.linear_layout_share);
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The share event is logged before the chooser opens, so it counts taps
					// whether or not anything is actually shared.
					JiTTAnalytics.shareThisApp(getActivity().getApplicationContext(), true);
					shareApp();
				}
			});
			
			final LinearLayout rate = (LinearLayout) justGo.findViewById(R.id.linear_layout_rateapp);
			rate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JiTTAnalytics.rateThisApp(getActivity().getApplicationContext());
					rateApp();
				}
			});

			return justGo;
		}
	 
	 //Menu onclicks
	//following method show popup menu
	    public void showPopup(View v) {
	        // The menu is anchored to the tapped terms view, and this fragment handles its item
	        // clicks.
	        PopupMenu popup = new PopupMenu(getActivity(), v);
	        MenuInflater inflater = popup.getMenuInflater();
	        popup.setOnMenuItemClickListener(this);
	        inflater.inflate(R.menu.terms_menu, popup.getMenu());
	        popup.show();
	    }
	    
	    //implementing method of OnMenuItemClickListener interface
	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	    	// Only the three known ids return true. Any other item returns false, so the menu's
	    	// default handling continues.
	    	boolean clickStatus = false;
	        switch (item.getItemId()) {
	        case R.id.credits_menu:
	    	    openCredits(item);
	    	    clickStatus = true;
	            break;
	            
	        case R.id.privacy:
	    	    openPrivacyPolicy();
	    	    clickStatus = true;
	            break;
	        
	        case R.id.conditions:
	    	    openTerms(item);
	    	    clickStatus = true;
	            break;

	        default:          
	            break;             
	        } 
			return clickStatus;
	    } 
	    
	    
	    private void openCredits(MenuItem item) {
			// The host chooses which fragment to show from this string key. The MenuItem argument
			// is not used.
			mCallBack.setFragmentForTermsPrivacityAndCredits("creditsTextFragment");
		}

	 private void openPrivacyPolicy() {
			mCallBack.setFragmentForTermsPrivacityAndCredits("privacyTextFragment");
		}

		private void openTerms(MenuItem item) {
			mCallBack.setFragmentForTermsPrivacityAndCredits("termsTextFragment");
		}
		
	
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// The reorganize methods read this field, which works because they run only from user
			// clicks made after the activity is created.
			jittApplication = (JittApplication) getActivity().getApplication();
		}
		
		public void reorganizePoisAlphabetic() {
			tour = jittApplication.getTour();
			
			// A planned tour keeps its own order. In that case nothing is stored and the host is
			// not asked to re-sort.
			if (tour.isPlannedTour()==false) {
				tour.setFreeTourOrderBy(0);
				// The changed tour is stored back before the host re-sorts, so the host sees the
				// new order code.
				jittApplication.setTour(tour);
				mCallBack.reorganizePois();	
			}		
		}
		
		 @Override
		    public void onDestroy() {
		        super.onDestroy();
		        
		    }
		
		public void reorganizePoisRelevance() {
			tour = jittApplication.getTour();
			if (tour.isPlannedTour()==false) {
				
				tour.setFreeTourOrderBy(1);
				jittApplication.setTour(tour);
				mCallBack.reorganizePois();	
			}		
		}
		
		public void reorganizePoisDistance() {
			tour = jittApplication.getTour();
			if (tour.isPlannedTour()==false) {
				tour.setFreeTourOrderBy(2);
				jittApplication.setTour(tour);
				mCallBack.reorganizePois();	
			}		
		}
		
		public void wifiLayerOn(boolean wifiOn) {
		}

		private void shareApp() {
			// The second setType replaces "text/plain", so the chooser lists apps that handle
			// message/rfc822. The text and address extras are empty strings.
			final Intent sharingIntent = new Intent(Intent.ACTION_SEND); 

			sharingIntent.setType("text/plain"); 

			final String shareBody = "";
			sharingIntent.putExtra(Intent.EXTRA_EMAIL, ""); 
			sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
			  
			sharingIntent.setType("message/rfc822");
				
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
		
		private void rateApp() {
			final String appPackageName = getActivity().getApplicationContext().getPackageName(); // getPackageName() from Context or Activity object
			try {
			    // The market: scheme opens the store app. If no activity handles it,
			    // ActivityNotFoundException triggers the web URL for the same package instead.
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException e) {
			    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
			}
		}

	 
}
