/*
 * Common contract for content items: numeric id, display name, played flag.
 */
package net.jalsavo.jitt.assets;

public interface Asset {
	public long getId();
	public String getName();
	public void setPlayed(Boolean played);
	public Boolean getPlayed();
}
