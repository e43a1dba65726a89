// Stand-in for com.facebook.ads.Ad (audience-network-sdk, served only as an AAR): an ad a listener
// is told about.
package com.facebook.ads;

public interface Ad {
}
