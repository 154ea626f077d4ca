/*
 * Pairs a trigger's status string (first slot) with its next fire time (second slot), plus keys
 * for the trigger and its job. The keys are plain fields, so Pair's equality and hash code ignore
 * them.
 */
package com.fr.third.org.quartz.utils;

import java.util.Date;

public class TriggerStatus extends Pair {
    private Key key;
    private Key jobKey;
    
    public TriggerStatus(String status, Date nextFireTime) {
        super.setFirst(status);
        super.setSecond(nextFireTime);
    }
    
    public Key getJobKey() {
        return jobKey;
    }
    
    public void setJobKey(Key jobKey) {
        this.jobKey = jobKey;
    }
    
    public Key getKey() {
        return key;
    }
    
    public void setKey(Key key) {
        this.key = key;
    }
    
    public String getStatus() {
        return (String) getFirst();
    }
    
    public Date getNextFireTime() {
        return (Date) getSecond();
    }
    
    public String toString() {
        return new StringBuffer("status: ").append(getStatus()).append(", next Fire = ").append(getNextFireTime()).toString();
    }
}
