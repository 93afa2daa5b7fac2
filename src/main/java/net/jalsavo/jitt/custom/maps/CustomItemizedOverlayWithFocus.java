package net.jalsavo.jitt.custom.maps;

import android.content.Context;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.ItemizedOverlayWithFocus;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Markers overlay of the map screen. A tap on an item focuses it (when focus on tap is set) and goes
 * on to the gesture listener, which opens the item's view while START_ACTIVITY is set. The focused
 * item is got, set and unset through ItemizedOverlayWithFocus.
 */
public class CustomItemizedOverlayWithFocus<Item extends OverlayItem> extends ItemizedOverlayWithFocus<Item> {

	/** Whether a tap on an item opens the item's view. */
	public static boolean START_ACTIVITY = true;

	public CustomItemizedOverlayWithFocus(Context context, List<Item> items,
			OnItemGestureListener<Item> listener, ResourceProxy resourceProxy) {
		super(items, listener, resourceProxy);
	}
}
