/*
 * Shows the privacy text by inflating the privacy_text layout and rendering the privacy_text
 * string resource, parsed as HTML, into its TextView.
 */
package net.jalsavo.jitt.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.analytics.JiTTAnalytics;

public class PrivacyTextFragment extends Fragment {

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 	// Uses the same screen name as the terms screen, so analytics counts both under one
		 	// entry.
		 	JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenAbout");
		 	
			View privacy = inflater.inflate(R.layout.privacy_text, container, false);
			
			TextView privacy_text = (TextView) privacy.findViewById(R.id.privacySpot);
	        // Html.fromHtml turns the resource's markup into styled text, so the string can carry
	        // links or emphasis.
	        privacy_text.setText(Html.fromHtml(getString(R.string.privacy_text)));
			
			return privacy;
		}

	
}
