/*
 * Wraps an Object array so that it is serialized element by element: the array field is transient,
 * and writeObject instead writes the length followed by each element, with -1 standing for a null
 * array. readObject reverses this, so a null array comes back as null and an empty one as a
 * zero-length array.
 */
package com.fr.data.core;

import java.io.IOException;
import java.io.Serializable;

public class ObjectArraySerializable implements Serializable{

    private transient Object[] objectArray = null;

    public ObjectArraySerializable(Object[] objectArray) {
        this.setObjectArray(objectArray);
    }

    public Object[] getObjectArray() {
        return this.objectArray;
    }

    public void setObjectArray(Object[] objectArray) {
        this.objectArray = objectArray;
    }

    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        
        int length = in.readInt();
        // A length of -1 leaves the field null.
        if(length != -1) {
            this.objectArray = new Object[length];
            for(int i=0; i<length; i++) {
                this.objectArray[i] = in.readObject();
            }
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();

        if(this.objectArray != null) {
            out.writeInt(this.objectArray.length);
            for(int i=0; i<this.objectArray.length; i++) {
                out.writeObject(this.objectArray[i]);
            }
        } else {
            out.writeInt(-1);
        }
    }

}
