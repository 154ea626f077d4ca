/*
 * Base for frequencies that share a shallow clone.
 */
package com.fr.web.schedule;

/**
 * 抽象的频率
 */
public abstract class AbstractFrequency implements Frequency {

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
