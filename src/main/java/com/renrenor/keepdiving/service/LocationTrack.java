/*
 * Reads one last known fix when constructed and keeps it: the getters never query again, so a
 * fresh instance is needed after the user changes settings. The network provider is asked first
 * and GPS only if that gave nothing. canGetLocation reports whether either provider is on, and
 * showSettingsAlert offers the system location settings screen for when neither is.
 */
package com.renrenor.keepdiving.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The device's last known place, from the network or the GPS provider.
 */
public class LocationTrack {
    private final Context mContext;
    private boolean canGetLocation;
    private Location location;

    public LocationTrack(Context mContext) {
        this.mContext = mContext;
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // True when either provider is on, even if no fix was ever recorded and location stays
        // null.
        canGetLocation = isNetworkEnabled || isGPSEnabled;
        try {
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            // GPS is the fallback only: a network fix, however old, wins.
            if (location == null && isGPSEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException e) {
            // location permission not granted: no place known
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // With no fix both getters give 0, so 0,0 here means no place known rather than a real
        // point.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("Location is off")
                .setMessage("Turn on location in settings?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
