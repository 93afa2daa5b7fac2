package net.jalsavo.jitt.callbacks;

import android.os.Bundle;

/** This interface will be used to handle interactions with the {@link PoiViewFragment} class. */
public interface OnPOIViewListener {

	public void goToFullScreenImage(Bundle args);

	public void setAppPurchaseFragment(Bundle args);
}
