// Stand-in for the ad SDK: ads are not served here. The banner sizes the screens ask for.
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize();
    public static final AdSize d = new AdSize();
}
