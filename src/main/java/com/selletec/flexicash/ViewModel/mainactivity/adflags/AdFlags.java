/*
 * Holds four ad-related boolean flags, all set by the constructor; three of them can later be read
 * and changed through paired getters and setters.
 */
package com.selletec.flexicash.ViewModel.mainactivity.adflags;

public class AdFlags {
    private boolean enabled,rewarded,interstitial,banner;

    public AdFlags(boolean enabled, boolean rewarded, boolean interstitial, boolean banner){
        this.enabled=enabled;
        this.rewarded=rewarded;
        this.interstitial=interstitial;
        this.banner=banner;
    }

    /**
     * The "Fb shown" accessors read and write the field named enabled, so the first constructor
     * argument is the value isFbShown returns until it is set again.
     */
    public void setFbShown(boolean enabled){ this.enabled=enabled;}
    public boolean isFbShown(){return enabled;}
    public void setRewardEarned(boolean rewarded){ this.rewarded=rewarded;}
    public boolean isRewardEarned() { return rewarded; }
    public void setInterstitialShown(boolean interstitial){ this.interstitial=interstitial;}

    public boolean isInterstitialShown(){return interstitial;}
}
