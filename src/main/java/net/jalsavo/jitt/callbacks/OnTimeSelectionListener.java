package net.jalsavo.jitt.callbacks;

/** This interface will be used to handle interactions with the {@link TimeSelectionFragment} class. */
public interface OnTimeSelectionListener {
	
	/**
	 * Both arguments are doubles, so fractional day counts and hours can be passed.
	 */
	public boolean canGoToMap(double totalDays, double lastDayHour);
	
	public void closeTimeSelection();

	public void newTour(int tour);
}
