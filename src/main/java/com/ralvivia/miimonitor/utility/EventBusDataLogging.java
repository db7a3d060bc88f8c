/*
 * Plain holder for a log message and its time in milliseconds; the public fields are set directly.
 */
package com.ralvivia.miimonitor.utility;

public class EventBusDataLogging {
    public long timeMillis;
    public String message;
}
