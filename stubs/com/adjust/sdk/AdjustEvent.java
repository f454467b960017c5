/* Stand-in for the Adjust attribution SDK event (com.adjust.sdk, not served): an event named by
 * its event token. */
package com.adjust.sdk;

public class AdjustEvent {

    final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }
}
