// Stand-in for Segment's per-call options (com.segment.analytics.Options): the integrations that a
// call is sent to or kept from.
package com.segment.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Options {

	private final Map<String, Boolean> integrations = new LinkedHashMap<String, Boolean>();

	public Options setIntegration(String integrationKey, boolean enabled) {
		integrations.put(integrationKey, enabled);
		return this;
	}

	@Override
	public String toString() {
		return "integrations=" + integrations;
	}
}
