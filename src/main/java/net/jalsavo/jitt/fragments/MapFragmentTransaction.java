package net.jalsavo.jitt.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

/**
 * The map screen's fragment transactions over its activity's fragment manager. Each add and replace
 * is put on the back stack under its name and found again by its tag; every transaction runs at once,
 * so that the next call sees its result.
 */
public class MapFragmentTransaction {

	private final FragmentManager fragmentManager;

	public MapFragmentTransaction(FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
	}

	public void add(int containerId, Fragment fragment, String name, String tag) {
		commit(fragmentManager.beginTransaction().add(containerId, fragment, tag).addToBackStack(name));
	}

	public void replace(int containerId, Fragment fragment, String name, String tag) {
		commit(fragmentManager.beginTransaction().replace(containerId, fragment, tag).addToBackStack(name));
	}

	/**
	 * Removes the fragment, or, when the caller has dropped it already, the one shown under the tag.
	 */
	public void remove(int containerId, Fragment fragment, String name, String tag) {
		if (fragment == null) {
			fragment = fragmentManager.findFragmentByTag(tag);
		}
		if (fragment != null) {
			commit(fragmentManager.beginTransaction().remove(fragment));
		}
	}

	/** Pops the back stack down to the transaction named name, which stays: its fragment shows again. */
	public void popAddFragment(String name) {
		fragmentManager.popBackStackImmediate(name, 0);
	}

	public void back() {
		fragmentManager.popBackStackImmediate();
	}

	/** Pops the whole back stack: the containers are empty again. */
	public void removeAll() {
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStackImmediate(fragmentManager.getBackStackEntryAt(0).getId(),
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	private void commit(FragmentTransaction transaction) {
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}
}
