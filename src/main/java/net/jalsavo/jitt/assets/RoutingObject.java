package net.jalsavo.jitt.assets;

public class RoutingObject {
	/**
	 * Returns 0.0 for every object; nothing here computes a time.
	 */
	public double getTimeTaken() {
		return 0.0;
	}

}
