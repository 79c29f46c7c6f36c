// Stand-in for Facebook Audience Network (not the real SDK): banner sizes.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
