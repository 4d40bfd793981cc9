// Stand-in for the ad SDK: ads are not served here. An ad object that a listener is told about.
package com.facebook.ads;

public interface Ad {
}
