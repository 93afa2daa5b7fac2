/*
 * Holds one snippet row that DataManager reads, with its texts, type, priority, the POI it is
 * listened at and its associated asset. The playback service reads listenAtPoi to prompt the
 * snippet after that POI's audio finishes, and reads associatedAsset to prompt it near that POI as
 * a geo snippet. It also sets played on the snippet.
 */
package pt.jalsavo.jitt.geotools;

import java.io.Serializable;

import net.jalsavo.jitt.assets.Snippet;

/**
 * A short story told at a POI of the tour (listenAtPoi), with its text in the chosen language.
 */
public class SnippetObject implements Snippet, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The id is fixed by the constructor and has no setter.
	 */
	private long id;
	private String name;
	private String description;
	private String type;
	private int assetPriority;
	private long listenAtPoi;
	/**
	 * This is an int, and it is looked up as a POI id by the playback service.
	 */
	private int associatedAsset;
	/**
	 * This is a primitive that starts false, so getPlayed never returns null and setPlayed(null)
	 * throws on unboxing.
	 */
	private boolean played;

	public SnippetObject(long id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public int getAssetPriority() {
		return assetPriority;
	}

	public void setAssetPriority(int priority) {
		this.assetPriority = priority;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getListenAtPoi() {
		return listenAtPoi;
	}

	public void setListenAtPoi(long listenAtPOI) {
		this.listenAtPoi = listenAtPOI;
	}

	public int getAssociatedAsset() {
		return associatedAsset;
	}

	public void setAssociatedAsset(int assetId) {
		this.associatedAsset = assetId;
	}

	public void setPlayed(Boolean played) {
		this.played = played;
	}

	public Boolean getPlayed() {
		return played;
	}
}
