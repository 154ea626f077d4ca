/*
 * Stores attribute values in an array slot chosen by each CellElementAttribute's idx. The array
 * grows only as far as the highest index put, and size counts the non-null slots. Putting null
 * removes a value, and removing an absent value does nothing. EMPTY_ATTR is a shared empty
 * instance: put throws, and both clone and deserialization return that same instance.
 */
package com.fr.report.cellElement.core;

import com.fr.base.FCloneable;

import java.io.InvalidObjectException;
import java.io.Serializable;

/**
 * [属性集合类。]
 */

public class EM implements Serializable, Cloneable {

    private static final long serialVersionUID = -4670506674032047134L;
    public static EM EMPTY_ATTR = new EM() {
            private static final long serialVersionUID = 4811251772990761188L;
            public int size() {
                return 0;
            }

            public Object get(CellElementAttribute attr) {
                return null;
            }

            public void put(CellElementAttribute attr, Object obj) {
                throw new UnsupportedOperationException();
            }

            public void remove(CellElementAttribute attr) {
            }

            private Object readResolve() throws InvalidObjectException
            {
                return EMPTY_ATTR;
            }

            public Object clone() throws CloneNotSupportedException {
                return EMPTY_ATTR;
            }
    };
    protected Object valArray[] = new Object[0];
    protected int size = 0;

    public int size() {
        return size;
    }

    public Object get(CellElementAttribute attr) {
        int idx = attr.idx;
        // An index past the array's end reads as null instead of throwing.
        return valArray.length > idx ? valArray[idx] : null;
    }

    public void put(CellElementAttribute attr, Object obj) {
        if(obj != null) {
            // Replacing an existing value leaves size unchanged; only filling an empty slot
            // increments it.
            if(get(attr) != null){
                valArray[attr.idx] = obj;
            } else {
                // Grows to exactly idx+1; for example, putting at idx 5 into an empty EM gives an
                // array of length 6 and a size of 1.
                ensureCapacity(attr.idx + 1);
                valArray[attr.idx] = obj;
                size++;
            }
        } else {
            remove(attr);
        }
    }

    public void remove(CellElementAttribute attr) {
        if(get(attr) != null){
            valArray[attr.idx] = null;
            size--;
        }
    }

    private void ensureCapacity(int minCapacity)
    {
        if(this.valArray.length < minCapacity)
        {
            Object[] oldData = this.valArray;
            this.valArray = new Object[minCapacity];
            System.arraycopy(oldData, 0, this.valArray, 0, oldData.length);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        EM attr = (EM)super.clone();
        // The copy gets its own array. FCloneable values are cloned, while all other values are
        // shared by both copies.
        attr.valArray = new Object[this.valArray.length];

        for(int i = 0; i < valArray.length; i++) {
            if(this.valArray[i] instanceof FCloneable) {
                attr.valArray[i] = ((FCloneable)this.valArray[i]).clone();
            } else {
                attr.valArray[i] = this.valArray[i];
            }
        }

        return attr;
    }
}
