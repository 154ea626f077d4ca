package com.fr.base;

/**
 * An object that carries a name.
 */
public interface Nameable {
    public String getName();

    public void setName(String name);
}
