/*
 * A vertical layout of a button and a text line that records one location fix as a JSON object and
 * shows it as latitude, longitude. createLocationCaptureWidget must run before the text,
 * default-value and model setters, because they use the views it makes. getCurrentLocation asks
 * for a single update on the main looper. When the field fetches on submit and sits in an
 * InteractionActivity, it shows a waiting popup. Once a fix arrives, or permission is refused, it
 * marks the fetch done and tells the activity to submit.
 */
package me.twig.twigme.helpers;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import me.twig.twigme.activities.InteractionActivity;
import me.twig.twigme.logger.Log;

/**
 * A form field that captures the device's location: its button asks for one fix, which the field
 * keeps and sends as {"latitude", "longitude", "accuracy"}. With "get location on submit" the form
 * asks for the fix when it is submitted, and submits once it has it.
 */
public class LocationCaptureWidget extends LinearLayout {

    /**
     * Null until createLocationCaptureWidget runs; setEnable checks for that.
     */
    public Button locationCaptureBtn;
    private TextView locationText;
    private boolean getLocationOnSubmit;
    /**
     * Set to true only by getCurrentLocation's result or by a permission failure, and never
     * cleared in this class.
     */
    private boolean locationGotOnFormSubmit;
    /**
     * Kept so that a state set before the button exists is applied when the button is created.
     */
    private boolean enable = true;
    private JSONObject formLocationCaptureModel;

    public LocationCaptureWidget(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public boolean isGetLocationOnSubmit() {
        return getLocationOnSubmit;
    }

    public void setGetLocationOnSubmit(boolean getLocationOnSubmit) {
        this.getLocationOnSubmit = getLocationOnSubmit;
    }

    public boolean isLocationGotOnFormSubmit() {
        return locationGotOnFormSubmit;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (locationCaptureBtn != null) {
            locationCaptureBtn.setEnabled(enable);
        }
    }

    public void createLocationCaptureWidget() {
        locationCaptureBtn = new Button(getContext());
        locationCaptureBtn.setEnabled(enable);
        locationText = new TextView(getContext());
        addView(locationCaptureBtn);
        addView(locationText);
    }

    public void setSaveLocationButtonText(String text) {
        locationCaptureBtn.setText(text);
    }

    /**
     * The captured location as JSON text, or null before one is captured.
     */
    public String getLocationTrackWidgetData() {
        return formLocationCaptureModel == null ? null : formLocationCaptureModel.toString();
    }

    public void setFormLocationCaptureModel(JSONObject formLocationCaptureModel) {
        this.formLocationCaptureModel = formLocationCaptureModel;
        // A null model clears the shown text. Otherwise both coordinates are shown, and optString
        // gives an empty string for a missing key, so a model without longitude shows "12.5, ".
        locationText.setText(formLocationCaptureModel == null ? "" : formLocationCaptureModel.optString("latitude") + ", " + formLocationCaptureModel.optString("longitude"));
    }

    /**
     * A location saved before (its JSON text).
     */
    public void setDefaultValue(String value) {
        try {
            // Null or blank input clears the location; text that is not JSON is only logged, and
            // the previous value stays.
            setFormLocationCaptureModel(value == null || value.trim().isEmpty() ? null : new JSONObject(value));
        } catch (JSONException e) {
            Log.e("TwigMe", "Not a location: " + value);
        }
    }

    /**
     * Asks the GPS (else the network) for one fix.
     */
    public void getCurrentLocation() {
        final InteractionActivity activity = getContext() instanceof InteractionActivity ? (InteractionActivity) getContext() : null;
        LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Picks GPS when it is enabled, and otherwise the network provider without checking that
        // it is enabled.
        String provider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (getLocationOnSubmit && activity != null) {
            activity.showFetchingLocationPopup();
        }
        try {
            // A single fix, delivered on the main looper so the listener can update the views.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    try {
                        JSONObject model = new JSONObject();
                        model.put("latitude", location.getLatitude());
                        model.put("longitude", location.getLongitude());
                        model.put("accuracy", location.getAccuracy());
                        setFormLocationCaptureModel(model);
                    } catch (JSONException e) {
                        Log.e("TwigMe", "Location not kept: " + e);
                    }
                    if (getLocationOnSubmit && activity != null) {
                        // The flag is set before the activity call, so it is already true while
                        // that call runs.
                        locationGotOnFormSubmit = true;
                        activity.dismissFetchingLocationDialogAndSubmitForm();
                    }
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
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Without permission no fix is stored, but a form that fetches on submit still goes
            // ahead, with the flag set as if the fetch had finished.
            Log.e("TwigMe", "No location permission: " + e);
            if (getLocationOnSubmit && activity != null) {
                locationGotOnFormSubmit = true;
                activity.dismissFetchingLocationDialogAndSubmitForm();
            }
        }
    }
}
