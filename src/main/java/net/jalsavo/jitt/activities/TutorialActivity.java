package net.jalsavo.jitt.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import net.jalsavo.jitt.R;

/**
 * The tutorial: how to use the map, plan a tour and walk it. Close (or back) returns to the map.
 */
public class TutorialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		findViewById(R.id.tutorial_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
