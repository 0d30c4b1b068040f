package me.twig.twigme.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import java.util.ArrayList;

import me.twig.fam.FloatingActionsMenu;
import me.twig.twigme.R;
import me.twig.twigme.api.Constants;
import me.twig.twigme.api.TwigmeAPI;
import me.twig.twigme.fragments.CardsListFragment;
import me.twig.twigme.fragments.NoResultsFoundFragment;
import me.twig.twigme.logger.Log;
import me.twig.twigme.providers.ApiResponseSource;
import me.twig.twigme.receivers.BluetoothScanIdentityBroadcastReceiver;
import me.twig.twigme.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//We use this activity for scanning twigme tags using Bluetooth.
public class ScanBluetoothIdentityActivity extends BaseActivity {

    private static final String TAG = "ScanBTActivity";

    FloatingActionsMenu fam;
    Toolbar toolbar;
    ProgressBar progressBar;
    Activity thisActivity;

    // Zvice Response Data
    ApiResponseSource apiResponseSource = new ApiResponseSource();

    // Bluetooth variables
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastReceiver mBluetoothScanReceiver;

    /**
     * scannedTagIDs is cleared at each scan start. allScannedTagIDs keeps every id seen while this
     * instance lives. addTag keeps both lists free of duplicates.
     */
    final ArrayList<String> scannedTagIDs = new ArrayList<String>();
    final ArrayList<String> allScannedTagIDs = new ArrayList<String>();
    /**
     * Records whether Bluetooth was already on at setup, so turnBluetoothOff disables it only when
     * it started off.
     */
    private boolean INITIAL_BLUETOOTH_ENABLED = false;
    /**
     * This counter is static and shared by every instance, so shows and hides must pair. For
     * example, two shows and one hide leave the bar visible.
     */
    static int progressBarCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        thisActivity = this;

        initToolbar();
        initViews();

        bluetoothSetup();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String screenTitle = getIntent().getStringExtra("title");
        if (screenTitle == null)
            screenTitle = Constants.APP_NAME;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(screenTitle);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
    }

    private void initViews() {
        progressBar = findViewById(R.id.progress_spinner);
    }

    public void finishActivity(String zviceid) {
        // Send the selected zvice id back to the calling activity
        Intent intent = new Intent();
        intent.putExtra("zviceid", zviceid);
        intent.putExtra("id", getIntent().getStringExtra("id"));
        setResult(RESULT_OK, intent);
        finish();
    }

    // Adds tag to scannedTagIDs in case no duplicate tag is already added
    public void addTag(String tagId) {
        // A null id is ignored.
        if (tagId == null)
            return;
        if (!scannedTagIDs.contains(tagId))
            scannedTagIDs.add(tagId);
        if (!allScannedTagIDs.contains(tagId))
            allScannedTagIDs.add(tagId);
    }

    public void showScanProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
            progressBarCount++;
        } else {
            progressBarCount--;
            // Uses <= rather than == so that an unmatched hide, which drives the count below zero,
            // still hides the bar.
            if (progressBarCount <= 0)
                progressBar.setVisibility(View.GONE);
        }
    }

    public void showNoResultsFound() {
        ///////////////////////////////////////////////////////////////////////////////////////////
        // Now we need to show no results fragment
        ///////////////////////////////////////////////////////////////////////////////////////////
        NoResultsFoundFragment noResultsFoundFragment = new NoResultsFoundFragment();
        noResultsFoundFragment.setArguments(new Bundle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, noResultsFoundFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void refresh(String url, String method) {
        fetchCards(false, url, method);
    }

    /**
     * inputs[0] (url) and inputs[1] (method) are required. An optional inputs[2] is sent as the
     * body as it stands. Otherwise the body is {"tagIds":[...],"hideActions":true}, or "{}" when
     * no tags were scanned.
     */
    public void fetchCards(final boolean samePage, String... inputs) {

        String url = inputs[0];
        String method = inputs[1];
        String jsonData;
        JSONObject jsonObject = new JSONObject();
        if (inputs.length > 2)
            jsonData = inputs[2];
        else {
            if (scannedTagIDs.size() > 0) {
                try {
                    jsonObject.put("tagIds", new JSONArray(scannedTagIDs));
                    jsonObject.put("hideActions", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            jsonData = jsonObject.toString();
        }
        TwigmeAPI.fetch(thisActivity, url, method, jsonData, false, new TwigmeAPI.IAPICallback() {
            @Override
            public void success(final TwigmeAPI.CallResult result) {
                // API result got! Lets update zvice!
                updateCards(result.getResponseText(), samePage);
            }

            @Override
            public void failure(final TwigmeAPI.CallResult result) {
                Utils.showToast(thisActivity, "" + result.getFailureMessage());
                Log.i(TAG, result.getFailureMessage());
            }
        });


    }

    /**
     * This function will update zvice with given json
     */
    public void updateCards(String responseText, boolean samePage) {
        apiResponseSource.sourceJson = responseText;

        // A null response stops here, before Gson parses it.
        if (apiResponseSource.sourceJson == null)
            return;

        // Now lets check if apiResponseSource has error set or not. If it has then stop here
        apiResponseSource = new Gson().fromJson(apiResponseSource.sourceJson, ApiResponseSource.class);
        if (apiResponseSource.error)
            return;

        // Null data, null elements or an empty list all lead to the no-results fragment.
        if (apiResponseSource.data == null || apiResponseSource.data.elements == null || apiResponseSource.data.elements.size() <= 0) {
            // We don't have any more zvices. Lets show no found
            showNoResultsFound();
        } else {
            initializeCards(responseText, samePage);
        }
    }

    public void displayCards(String jsonResponse, boolean samePage, int viewType) {
        // Only viewType 1 is handled; any other value does nothing.
        switch (viewType) {
            case 1:

                // samePage expects a CardsListFragment in R.id.fragment. Any other fragment there
                // fails the cast.
                if (samePage) {
                    // Since we will be refreshing the data in the same page we just need to refresh the zvices
                    CardsListFragment listZviceFragment = (CardsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
                    listZviceFragment.initializeCards(jsonResponse, true, true, false);
                } else {
                    ///////////////////////////////////////////////////////////////////////////////////////////
                    // Now we need to show zvice list fragment
                    ///////////////////////////////////////////////////////////////////////////////////////////
                    CardsListFragment listZviceFragment = new CardsListFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("cardsJson", jsonResponse);
                    bundle.putBoolean("retainState", false);
                    listZviceFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.fragment, listZviceFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
        }
    }

    public void initializeCards(String jsonResponse, boolean samePage) {
        displayCards(jsonResponse, samePage, 1);
    }

    //Used for initiating bluetooth.
    @SuppressLint("MissingPermission")
    private void bluetoothSetup() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (isBluetoothOn()) {
            //If bluetooth is already enabled, we set flag as true.
            INITIAL_BLUETOOTH_ENABLED = true;
        }
    }

    /**
     * When Bluetooth is off, this call only enables it and does not start discovery.
     */
    public void scanBluetooth() {
        if (!isBluetoothOn()) {
            //If bluetooth is off, we turn if ON.
            if (bluetoothAdapter != null)
                bluetoothAdapter.enable();
        } else {
            //If bluetooth is already on, we start Bluetooth Device Discovery.
            startDeviceScan(1);
        }
    }

    @SuppressLint("MissingPermission")
    public void turnBluetoothOff() {
        if (bluetoothAdapter != null) {
            //If bluetooth was on before this screen set it up, we do not turn it OFF.
            if (!INITIAL_BLUETOOTH_ENABLED)
                bluetoothAdapter.disable();
        }
    }

    private boolean isBluetoothOn() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    //Used for starting Bluetooth Discovery.
    @SuppressLint("MissingPermission")
    public void startBluetoothDiscovery() {
        if (isBluetoothOn()) {
            //If bluetooth is ON, we start Bluetooth Discovery.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
                // The progress bar is shown only when this call started discovery; its matching
                // hide is not made here.
                showScanProgress(true);
            }
        }
    }


    //Clears the scanned tags and starts the scan of the given type (1 = Bluetooth).
    public void startDeviceScan(int type) {
        // Only the per-scan list is cleared; allScannedTagIDs keeps earlier ids.
        scannedTagIDs.clear();
        switch (type) {
            case 1: {
                startBluetoothDiscovery();
                break;
            }
        }

    }

    //Registers BroadcastReceiver for receiving Bluetooth events.
    private void registerBroadcastReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);

        mBluetoothScanReceiver = new BluetoothScanIdentityBroadcastReceiver(this);
        // Registered in onResume and unregistered in onPause, so each register has one matching
        // unregister.
        registerReceiver(mBluetoothScanReceiver, intentFilter);
    }

    //Unregisters BroadcastReceiver for Bluetooth events.
    @SuppressLint("MissingPermission")
    private void unregisterBroadcastReceivers() {
        if (bluetoothAdapter != null) {
            // Cancels discovery before unregistering, so it does not keep running after the screen
            // pauses.
            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
        }

        unregisterReceiver(mBluetoothScanReceiver);
    }

    /*
     * On resume we register the broadcast receiver and scan bluetooth devices.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceivers();
        scanBluetooth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterBroadcastReceivers();
    }
}
