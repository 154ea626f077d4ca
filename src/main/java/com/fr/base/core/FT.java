package com.fr.base.core;

import java.io.Serializable;

/**
 * From-To: a pair of indexes marking a range; whether "to" is inclusive is up to the user
 * (ReportPage bands take it as exclusive).
 */
public class FT implements Serializable, Cloneable {
    public int from;
    public int to;

    public FT(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
        this.to = to;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
