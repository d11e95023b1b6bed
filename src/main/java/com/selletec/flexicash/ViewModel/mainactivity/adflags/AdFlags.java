package com.selletec.flexicash.ViewModel.mainactivity.adflags;

/**
 * Holds ad on/off switches; banner is only set by the constructor and has no accessor.
 */
public class AdFlags {
    private boolean enabled,rewarded,interstitial,banner;

    /**
     * Argument order is enabled, rewarded, interstitial, banner.
     */
    public AdFlags(boolean enabled, boolean rewarded, boolean interstitial, boolean banner){
        this.enabled=enabled;
        this.rewarded=rewarded;
        this.interstitial=interstitial;
        this.banner=banner;
    }

    public void setEnabled(boolean enabled){ this.enabled=enabled;}
    public boolean getEnabled(){return enabled;}
    public void setRewarded(boolean rewarded){ this.rewarded=rewarded;}
    public boolean getRewarded() { return rewarded; }
    public void setInterstitial(boolean interstitial){ this.interstitial=interstitial;}

    public boolean getInterstitial(){return interstitial;}
}
