// Stand-in for the Chartboost SDK's Model.CBError: the error types of the delegate's failure
// callbacks (the stand-in's loads and clicks do not fail).
package com.chartboost.sdk.Model;

public class CBError {
    /**
     * Empty here, while the SDK's enum lists its error kinds.
     */
    public enum CBImpressionError {
    }

    public enum CBClickError {
    }
}
