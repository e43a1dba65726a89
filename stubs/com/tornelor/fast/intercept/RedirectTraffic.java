// Stand-in for com.tornelor.fast.intercept.RedirectTraffic (not served): a pass-through hook
// around the app's connections, which reach the address they name.
package com.tornelor.fast.intercept;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

public class RedirectTraffic {
    public static URL checkConnection(URL url) {
        return url;
    }

    public static String checkConnectionUri(String uri) {
        return uri;
    }

    public static InetAddress getByName(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
