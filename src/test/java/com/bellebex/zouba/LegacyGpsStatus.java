package com.bellebex.zouba;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host set-up: Android keeps the GpsStatus calls working for an app that targets SDK 30 or lower,
 * as this one does (listeners get the satellite status, getGpsStatus reads it); Robolectric's
 * LocationManager refuses them on every SDK above 30.
 */
@Implements(LocationManager.class)
public class LegacyGpsStatus extends ShadowLocationManager {

	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();
	private GnssStatus gnssStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		gpsStatusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		return GpsStatus.create(gnssStatus, 0);
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		gnssStatus = status;
		super.simulateGnssStatus(status);
		for (GpsStatus.Listener listener : new HashSet<GpsStatus.Listener>(gpsStatusListeners)) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
