/*
 * Mutable holder for six reward flags, a shown flag and two labels, changed one at a time through
 * setters; each getter returns exactly one field.
 */
package com.selletec.flexicash.ViewModel.mainactivity.adflags;

public class RewardState {
    private boolean gBonus,videoBonus,gImpression,fbBonus,fbImpression,fbVideo,shown;
    private String bonusLabel, impressionLabel;
    /**
     * The parameter order differs from the field declarations: fbImpression comes first and
     * fbVideo last. shown starts false and both labels start null until their setters run.
     */
    public RewardState(boolean fbImpression,boolean gBonus, boolean videoBonus, boolean gImpression, boolean fbBonus, boolean fbVideo){
        this.fbImpression=fbImpression;
        this.gBonus=gBonus;
        this.videoBonus=videoBonus;
        this.gImpression=gImpression;
        this.fbBonus=fbBonus;
        this.fbVideo=fbVideo;
    }

    public void setImpressionLabel(String label){this.impressionLabel=label;}
    public void setShown(boolean shownState){ this.shown=shownState;}
    /**
     * Reads shown, which only setShown changes.
     */
    public boolean isSelfDroidEnabled(){ return  shown;}
    public void setBonusLabel(String label){ this.bonusLabel =label;}
    public void setFbVideo(boolean _fbVideo){
        this.fbVideo=_fbVideo;
    }
    /**
     * Returns fbVideo, the last constructor argument.
     */
    public boolean isDroidEnabled(){return  fbVideo;}
    public void setFbImpression(boolean _fbImpression){
        this.fbImpression=_fbImpression;
    }
    /**
     * Returns fbImpression, the first constructor argument.
     */
    public boolean isFbOneEnabled(){return  fbImpression;}

    public void setFbBonus(boolean _fbBonus){
        this.fbBonus=_fbBonus;
    }
    public boolean isFbBonusEnabled(){return  fbBonus;}

    public void setGBonus(boolean gb){
        this.gBonus=gb;
    }
    /**
     * Returns gBonus, the second constructor argument.
     */
    public boolean isBonusEnabled(){return  gBonus;}

    public void setVideoBonus(boolean _vBonus){
        this.videoBonus=_vBonus;
    }
    /**
     * Returns videoBonus, the third constructor argument.
     */
    public boolean isRewardEnabled(){return  videoBonus;}

    public void setGImpression(boolean _gImpression){
        this.gImpression=_gImpression;
    }
    /**
     * Returns gImpression, the fourth constructor argument.
     */
    public boolean isOneEnabled(){return  gImpression;}

    @Override
    public String toString(){
        // Lists five flags over two lines: the three "G" flags, then two of the fb flags. fbVideo,
        // shown and the labels are left out.
        return "G bonus: "+gBonus+" video: "+videoBonus+" impression: "+gImpression+"\n fb bonus: "+fbBonus+" impression: "+fbImpression;
    }
}
