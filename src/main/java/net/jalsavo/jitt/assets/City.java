/*
 * City asset adding float latitude and longitude plus id and name setters to Asset.
 */
package net.jalsavo.jitt.assets;

public interface City extends Asset {
	
	public long getId();
	public float getLat();
	public float getLon();
	public void setId(long id);
	public String getName();
	public void setName(String name);
	public void setLat(float lat);
	public void setLon(float lon);

}
