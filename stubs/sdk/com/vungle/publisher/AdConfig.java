// Stand-in for the Vungle Publisher SDK's AdConfig: the settings of one ad play.
package com.vungle.publisher;

public class AdConfig {
    public boolean incentivized;
    public String incentivizedUserId;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setIncentivizedUserId(String userId) {
        incentivizedUserId = userId;
    }
}
