// Stand-in for the AdMob mediation adapter class (the ad service is not rebuilt here): it only
// names whose network extras an ad request carries.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
