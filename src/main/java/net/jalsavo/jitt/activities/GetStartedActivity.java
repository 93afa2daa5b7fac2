package net.jalsavo.jitt.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import net.jalsavo.jitt.R;
import net.jalsavo.jitt.fragments.getstarted.ConnectWithFragment;
import net.jalsavo.jitt.fragments.getstarted.LoginFragment;

/**
 * First launch: the e-mail login and sign-up page and the social networks page, swiped apart. A
 * login, or skip, finishes it and the map shows again.
 */
public class GetStartedActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_started);

		ViewPager pager = (ViewPager) findViewById(R.id.get_started_pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				if (position == 0) {
					return LoginFragment.newInstance(getString(R.string.get_started_email));
				}
				return ConnectWithFragment.newInstance(getString(R.string.get_started_connect));
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
	}
}
