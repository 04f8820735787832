/*
 * Plain mutable holder for one log entry that does no formatting or checking of its own. The date,
 * event name and details written to the log are exactly what the caller set.
 */
package com.elvevan.usbterps.utils;

import java.util.Date;

/**
 * One entry of the configuration log: when it happened, the event (one of the LogUtil.EVENT_
 * names) and a free-text description. LogUtil.logDetails writes it to the stored JSON log under
 * the keys date, event and event_details.
 */
public class ConfigurationLogModel {

    /**
     * Stays null until setLogDate is called; no constructor fills it.
     */
    private Date logDate;
    private String event;
    private String eventDetails;

    /**
     * LogUtil calls toString() on this, so it must be set before the model is logged.
     */
    public Date getLogDate() {
        return logDate;
    }

    public void setLogDate(Date logDate) {
        this.logDate = logDate;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEventDetails() {
        return eventDetails;
    }

    public void setEventDetails(String eventDetails) {
        this.eventDetails = eventDetails;
    }
}
