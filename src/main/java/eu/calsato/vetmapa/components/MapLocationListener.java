/*
 * Forwards location-provider status changes to a LocationAware parent as short text messages
 * naming the provider. Enabling and disabling a provider always produce a message, while a status
 * change produces one only for OUT_OF_SERVICE. Location fixes themselves are ignored, so
 * updateLocation is never called from this class.
 */
package eu.calsato.vetmapa.components;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

import eu.calsato.vetmapa.components.interfaces.LocationAware;

public class MapLocationListener implements LocationListener {

	private final LocationAware parent;

	public MapLocationListener(final LocationAware parent) {
		this.parent = parent;
	}

	@Override
	public void onLocationChanged(final Location location) {
	}

	@Override
	public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			parent.showLocationInfo("Služba " + provider + " není dostupná");
			break;
		default:
			break;
		}
	}

	@Override
	public void onProviderEnabled(final String provider) {
		parent.showLocationInfo("Služba " + provider + " byla povolena");
	}

	@Override
	public void onProviderDisabled(final String provider) {
		parent.showLocationInfo("Služba " + provider + " byla zakázána");
	}
}
