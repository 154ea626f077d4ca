/*
 * Names a scheduler item by a name and a group, stored as a Pair's first and second values, so
 * equality and hashing come from Pair.
 */
package com.fr.third.org.quartz.utils;

public class Key extends Pair {
    public Key(String name, String group) {
        super.setFirst(name);
        super.setSecond(group);
    }
    
    public String getName() {
        return (String) getFirst();
    }
    
    public String getGroup() {
        return (String) getSecond();
    }
    
    public String toString() {
        return new StringBuffer(String.valueOf(getGroup())).append('.').append(getName()).toString();
    }

}
