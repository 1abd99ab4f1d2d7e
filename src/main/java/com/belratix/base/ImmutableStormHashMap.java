/*
 * A StormHashMap variant that throws IllegalStateException on writes through put and putAll.
 */
package com.belratix.base;

import java.util.Map;

class ImmutableStormHashMap extends StormHashMap {
	private static final long serialVersionUID = -4716555937602323957L;

	public ImmutableStormHashMap() {
		
	}

	/**
	 * Throws before copying any entry, so a bulk insert leaves the map unchanged.
	 */
	public void putAll(Map<? extends String, ? extends Object> map) throws IllegalStateException {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}

	public Object put(String key, Object value) throws IllegalStateException {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}
}
