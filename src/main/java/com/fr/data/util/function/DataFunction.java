package com.fr.data.util.function;

import java.io.Serializable;

/**
 * Sums up values one by one, e.g. their total or average.
 */
public interface DataFunction extends Cloneable, Serializable {
    /**
     * Starts again with no data.
     */
    public void reset();

    /**
     * Adds one value.
     */
    public void addData(Object data);

    /**
     * The result over the values added since the last reset.
     */
    public Object getResult();

    public Object clone() throws CloneNotSupportedException;
}
