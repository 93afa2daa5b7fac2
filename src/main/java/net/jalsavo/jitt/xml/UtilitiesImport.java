package net.jalsavo.jitt.xml;

import android.content.Context;

import java.util.ArrayList;

/**
 * Reads the public facilities layer (police stations, banks and ATMs), utilities.xml of the mounted
 * main expansion file.
 */
public class UtilitiesImport {

	static final String FILE_NAME = "utilities.xml";

	private final Context context;
	private ArrayList<Utilities> utilitiesArray = new ArrayList<Utilities>();

	public UtilitiesImport(Context context) {
		this.context = context;
	}

	public void Import() {
		WifiXmlFileContentHandler handler = WifiHotspotsImport.parse(context, FILE_NAME);
		if (handler != null) {
			utilitiesArray = handler.getUtilitiesArray();
		}
	}

	public ArrayList<Utilities> getUtilitiesArray() {
		return utilitiesArray;
	}
}
