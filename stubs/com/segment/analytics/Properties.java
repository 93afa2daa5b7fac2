// Stand-in for Segment's event properties (com.segment.analytics.Properties): an ordered map whose
// text is "Properties" followed by the pairs as a JSON object, e.g. Properties{"City":"Munich","WithinMap":true}.
package com.segment.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Properties extends LinkedHashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	public Properties putValue(String key, Object value) {
		put(key, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : entrySet()) {
			Object v = e.getValue();
			sb.append(sb.length() == 0 ? "" : ",").append('"').append(e.getKey()).append("\":")
					.append(v instanceof String ? "\"" + v + "\"" : String.valueOf(v));
		}
		return "Properties{" + sb + "}";
	}
}
