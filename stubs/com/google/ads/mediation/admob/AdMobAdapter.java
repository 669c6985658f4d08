// Stand-in for the ad network adapter class (not served) whose extras carry the npa flag.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
