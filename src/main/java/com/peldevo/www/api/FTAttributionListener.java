/*
 * Callback receiving attribution changes as an event name and value pair.
 */
package com.peldevo.www.api;

public interface FTAttributionListener {

    void onAttributionChanged(String eventName, String eventValue);

}
