/*
 * Pairs a String name with an object of any type. equals compares both name and object, and clone
 * also copies the object when that object is Cloneable.
 */
package com.fr.base.core;

import com.fr.base.Nameable;
import com.fr.util.Utils;

import java.lang.reflect.Method;

/**
 * Name与Object对，Name为字串，Object可为任意类型
 *
 */

public class NO implements  Nameable, Cloneable {

    private String name;
    private Object object;

    public NO(String name, Object object) {
        this.setName(name);
        this.setObject(object);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof NO)) {
            return false;
        }
        if (this == obj) {
            return true;
        }

        NO parameter = (NO) obj;

        // Name and object are each compared with ComparatorUtils.equals.
        return ComparatorUtils.equals(this.getName(), parameter.getName())
                && ComparatorUtils.equals(this.getObject(), parameter.getObject());
    }

    public String toString() {
        return "Name:" + this.getName() + "\tObject:" + this.getObject();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        NO no = (NO) super.clone();
        // Object.clone is protected, so a Cloneable object is copied by calling its clone through
        // reflection; if that call throws, the trace is printed and the copy holds null. A
        // non-Cloneable object is shared between the original and the copy.
        if (object instanceof Cloneable) {
            Method m = Utils.getDeclaredMethod(object.getClass(), "clone", new Class[0]);
            m.setAccessible(true);
            Object o = null;
            try {
                o = m.invoke(object, new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            no.setObject(o);
        }
        return no;
    }
}
