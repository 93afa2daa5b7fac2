/*
 * Declares callbacks that let a purchase screen swap its pager adapter, close itself, restore
 * purchases, or require a login.
 */
package net.jalsavo.jitt.callbacks;

import android.support.v4.view.PagerAdapter;

public interface OnAppPurchasesListener {
	
	public void setAppPurchasePageAdapter(PagerAdapter newAdapter);
	
	public void closeButtonAppPurchases();
	
	public void removeFragmentIfBuyAllSeparate();
	
	public void restoreAppPurchases(String appPaysAgency);
	
	public void mandatoryLoginChina();
	
}
