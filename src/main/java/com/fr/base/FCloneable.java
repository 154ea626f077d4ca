package com.fr.base;

/**
 * A Cloneable whose clone is public, so it can be called without knowing the class.
 */
public interface FCloneable extends Cloneable {
    public Object clone() throws CloneNotSupportedException;
}
