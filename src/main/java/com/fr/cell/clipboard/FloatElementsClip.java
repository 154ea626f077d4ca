package com.fr.cell.clipboard;

import com.fr.report.FloatElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Copied float elements, placed relative to the smallest column and row among them.
 */
public class FloatElementsClip implements Cloneable, Serializable {
    private List floatElementList = new ArrayList();

    public void addFloatElement(FloatElement floatElement) {
        floatElementList.add(floatElement);
    }

    public int getFloatElementCount() {
        return floatElementList.size();
    }

    public FloatElement getFloatElement(int index) {
        return (FloatElement) floatElementList.get(index);
    }

    /**
     * Clones the elements too, so each paste adds new elements and the clip stays as it was.
     */
    public Object clone() throws CloneNotSupportedException {
        FloatElementsClip cloned = (FloatElementsClip) super.clone();
        cloned.floatElementList = new ArrayList();
        for (int i = 0; i < floatElementList.size(); i++) {
            cloned.floatElementList.add(getFloatElement(i).clone());
        }
        return cloned;
    }
}
