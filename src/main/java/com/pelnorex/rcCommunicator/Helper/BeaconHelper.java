/*
 * Static helpers that configure the AltBeacon BeaconManager, build the single fixed region this
 * app ranges, and start ranging once the beacon service connects. onBeaconServiceConnect uses
 * mainApplication.beaconManager, so that field must already hold a manager, for example one built
 * by newBeaconManager.
 */
package com.pelnorex.rcCommunicator.Helper;

import android.app.Application;
import android.os.RemoteException;

import com.pelnorex.rcCommunicator.main.MainApplication;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class BeaconHelper {


    public static BeaconManager newBeaconManager(Application application) {

        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(application);
        // Removes the parsers already registered, so only frames matching the layout below are
        // recognised.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        BeaconManager.setDebug(true);

        beaconManager.setEnableScheduledScanJobs(false);
        // In the background, each scan lasts 5000 ms with no pause between scans.
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(5000);
        return beaconManager;
    }

    public static Region newRegion(){
        String beaconID = "bc58b411-23af-4c18-a24b-e8d048ffd03d";
        Identifier id = Identifier.parse(beaconID);
        // Only the first identifier is fixed. The two null identifiers match any value.
        return new Region("RcCommunicator", id, null, null);
    }

    public static void onBeaconServiceConnect(MainApplication mainApplication, RangeNotifier rangeNotifier) {
        try {
            mainApplication.beaconManager.startRangingBeaconsInRegion(BeaconHelper.newRegion());
            mainApplication.beaconManager.addRangeNotifier(rangeNotifier);
            mainApplication.beaconManager.startRangingBeaconsInRegion(BeaconHelper.newRegion());
            mainApplication.beaconManager.addRangeNotifier(rangeNotifier);
        } catch (RemoteException e) {
        }
    }
}
