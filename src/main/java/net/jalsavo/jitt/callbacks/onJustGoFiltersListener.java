package net.jalsavo.jitt.callbacks;

import java.util.ArrayList;

import net.jalsavo.jitt.xml.Utilities;
import net.jalsavo.jitt.xml.WifiHotspots;

/** This interface will be used to handle interactions with the {@link JustGoFiltersFragment} class. */
public interface onJustGoFiltersListener {

	/** Sorts the free tour by the order stored on the application's tour and redraws the markers. */
	public void reorganizePois();

	public void wifiLayer(ArrayList<WifiHotspots> wifiHotspots);

	public void utilitiesLayer(ArrayList<Utilities> utilities);

	/** layerType is the layer's preference key, "loadWifi" or "loadUtilities". */
	public void removeLayers(String layerType);

	/** frag is "creditsTextFragment", "privacyTextFragment" or "termsTextFragment". */
	public void setFragmentForTermsPrivacityAndCredits(String frag);
}
