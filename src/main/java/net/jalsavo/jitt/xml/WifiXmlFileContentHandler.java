package net.jalsavo.jitt.xml;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of the map layers' XML files. Each place is an element with type, lat and lon
 * attributes and its name as text: a "hotspot" element is a wifi hotspot, a "utility" element a
 * public facility.
 */
public class WifiXmlFileContentHandler extends DefaultHandler {

	private final ArrayList<WifiHotspots> wifiArray = new ArrayList<WifiHotspots>();
	private final ArrayList<Utilities> utilitiesArray = new ArrayList<Utilities>();
	private final StringBuilder text = new StringBuilder();
	private String type;
	private GeoPoint coordinates;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
		if (attributes.getValue("lat") != null) {
			type = attributes.getValue("type");
			coordinates = new GeoPoint(Double.parseDouble(attributes.getValue("lat")),
					Double.parseDouble(attributes.getValue("lon")));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = localName.length() > 0 ? localName : qName;
		if (name.equals("hotspot")) {
			wifiArray.add(new WifiHotspots(text.toString().trim(), type, coordinates));
		} else if (name.equals("utility")) {
			utilitiesArray.add(new Utilities(type, coordinates));
		}
	}

	public ArrayList<WifiHotspots> getWifiArray() {
		return wifiArray;
	}

	public ArrayList<Utilities> getUtilitiesArray() {
		return utilitiesArray;
	}
}
