package com.fr.chart.style.marker;

/**
 * Base of the markers: they hold no state, so a shallow clone is a full copy.
 */
public abstract class AbstractMarker implements Marker {

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
