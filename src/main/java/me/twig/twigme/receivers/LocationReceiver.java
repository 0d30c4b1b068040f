/*
 * Keeps the latest location that a registered location listener delivers, for a form to read; the
 * status and provider callbacks do nothing.
 */
package me.twig.twigme.receivers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives the location updates a form asks for, keeping the latest.
 */
public class LocationReceiver implements LocationListener {

    private Location lastLocation;

    public LocationReceiver(Context context) {
    }

    public Location getLastLocation() {
        // Null until the first update arrives; the constructor ignores its context, so the caller
        // must register this listener for updates.
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
