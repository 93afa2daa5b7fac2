package net.jalsavo.jitt.xml;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import pt.jalsavo.jitt.JittApplication;
import pt.jalsavo.jitt.utils.MyLog;

/**
 * Reads the wifi layer, wifihotspots.xml of the mounted main expansion file.
 */
public class WifiHotspotsImport {

	private static final String TAG = "WifiHotspotsImport";
	static final String FILE_NAME = "wifihotspots.xml";

	private final Context context;
	private ArrayList<WifiHotspots> wifiArray = new ArrayList<WifiHotspots>();

	public WifiHotspotsImport(Context context) {
		this.context = context;
	}

	public void Import() {
		WifiXmlFileContentHandler handler = parse(context, FILE_NAME);
		if (handler != null) {
			wifiArray = handler.getWifiArray();
		}
	}

	/** Parses a layer file of the mounted main expansion file; null (and a log line) if it can't be read. */
	static WifiXmlFileContentHandler parse(Context context, String fileName) {
		String dir = ((JittApplication) context.getApplicationContext()).getMountedDirpath();
		WifiXmlFileContentHandler handler = new WifiXmlFileContentHandler();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new File(dir, fileName), handler);
			return handler;
		} catch (Exception e) {
			MyLog.e(TAG, "Error reading " + fileName + ": " + e);
			return null;
		}
	}

	public ArrayList<WifiHotspots> getWifiArray() {
		return wifiArray;
	}
}
