/*
 * On its own thread, POSTs every beacon URL of ad with no body; ad must be set before start, and
 * any exception ends the loop and is only printed.
 */
package com.taltavik.riextensions.admanager.implementations;

import app.util.Utility2;

class PrefetchThread extends Thread {
    public ServersideAd ad;

    @Override
    public void run() {
        try {
            for (int i = 0; i < ad.beacons.length; i++) {
                Utility2.postToServer(ad.beacons[i], null, "POST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
