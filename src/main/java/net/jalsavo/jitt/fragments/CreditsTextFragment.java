/*
 * Shows the about screen, logging it to analytics and rendering the credits_text string resource
 * as HTML in the creditsSpot text view.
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

public class CreditsTextFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		JiTTAnalytics.screenWithName(getActivity().getApplicationContext(), "ScreenAbout");

		View creditsView = inflater.inflate(R.layout.credits_text, container, false);

        TextView creditsText = (TextView)creditsView.findViewById(R.id.creditsSpot);
        // Html.fromHtml turns the markup in the string resource into styled text, so its tags
        // appear as formatting.
        creditsText.setText(Html.fromHtml(getString(R.string.credits_text)));
		return creditsView;
		
	}

}
