/*
 * Receiver of new locations and of informational text about location services.
 */
package eu.calsato.vetmapa.components.interfaces;

import android.location.Location;

public interface LocationAware {
	public void updateLocation(Location location);
	public void showLocationInfo(String info);
}
