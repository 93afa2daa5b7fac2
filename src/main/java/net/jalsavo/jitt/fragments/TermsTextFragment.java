/*
 * Shows the terms text by inflating the terms_text layout and rendering the terms_text string
 * resource, parsed as HTML, into its TextView.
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

public class TermsTextFragment extends Fragment {

	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
		 	// Logged under "ScreenAbout", the same name the privacy screen uses.
		 	JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenAbout");
		 	
			View termsView = inflater.inflate(R.layout.terms_text, container, false);
			
			TextView termsText = (TextView) termsView.findViewById(R.id.termsSpot);
	        // The resource is parsed as HTML, so its tags become styling rather than literal text.
	        termsText.setText(Html.fromHtml(getString(R.string.terms_text)));
		
			return termsView;
		}

	
}
