package com.peldevo.www.thirdad;

/**
 * The third-party channels whose attribution is reported; value is the channel name sent.
 */
public enum FTAdChannel {
    ADJUST("adjust"), APPFLYER("appsflyer");
    private String value;

    FTAdChannel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
