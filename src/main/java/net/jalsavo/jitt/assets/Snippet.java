/*
 * Declares the snippet asset; getListenAtPoi holds a POI id, and the tour's final array puts each
 * snippet just before the POI with that id.
 */
package net.jalsavo.jitt.assets;

public interface Snippet extends Asset {

	public long getId();
	public int getAssetPriority() throws Exception;
	public String getName();
	public String getType();
	public void setName(String name);
	public void setAssetPriority(int priority);
	public long getListenAtPoi();
	public void setListenAtPoi(long listenAtPOI);
	public void setType(String type);
	public void setAssociatedAsset(int assetId);
	public int getAssociatedAsset();
	
}
