/*
 * Holds two arbitrary values with value-based equality and hashing; subclasses give the two slots
 * typed meanings through the final accessors.
 */
package com.fr.third.org.quartz.utils;

public class Pair {
    private Object first;
    private Object second;
    
    public Pair() {
        
    }
    
    public Pair(Object first, Object second) {
        this.setFirst(first);
        this.setSecond(second);
    }
    
    public final Object getFirst() {
        return first;
    }
    
    public final void setFirst(Object first) {
        this.first = first;
    }
    
    public final Object getSecond() {
        return second;
    }
    
    public final void setSecond(Object second) {
        this.second = second;
    }
    
    /**
     * Compares only the two slots and not the runtime class, so a Key and a plain Pair with equal
     * slots are equal. A non-Pair argument fails the cast and yields false. A null slot matches
     * only a null in the same slot of the other pair.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        
        try {
            Pair p = (Pair) o;
            
            if (this.first == null && this.second == null) {
                if (p.first == null && p.second == null) {
                    return true;
                } else {
                    return false;
                }
            } else if (this.first == null) {
                return p.first == null && this.second.equals(p.second);
            } else if (this.second == null) {
                return p.second == null && this.first.equals(p.first);
            } else {
                if (this.first.equals(p.first) && this.second.equals(p.second)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (ClassCastException cce) {
            return false;
        }
    }
    
    public int hashCode() {
        if (this.first != null && this.second != null) {
            // Example: slots with hash codes 5 and null give 0x11 ^ 5 = 20, and two non-null slots
            // with equal hash codes give 0.
            return this.first.hashCode() ^ second.hashCode();
        } else if (this.first != null) {
            return 0x11 ^ first.hashCode();
        } else if (this.second != null) {
            return 0x11 ^ second.hashCode(); 
        } else {
            return super.hashCode();
        }
    }
}
