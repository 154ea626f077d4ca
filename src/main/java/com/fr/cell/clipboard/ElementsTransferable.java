package com.fr.cell.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clipboard content of the grid: a list of copied objects (a CellElementsClip or
 * FloatElementsClip, and the plain text of the cells). The list is offered in this JVM under
 * ELEMENTS_FLAVOR, the text under the string flavor.
 */
public class ElementsTransferable implements Transferable, ClipboardOwner {
    public static final DataFlavor ELEMENTS_FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.ArrayList", "Elements");

    private List objectList = new ArrayList();

    public void addObject(Object object) {
        objectList.add(object);
    }

    /**
     * @return the first object added, or null when there is none
     */
    public Object getFirstObject() {
        return objectList.isEmpty() ? null : objectList.get(0);
    }

    /**
     * Reads the first copied object that is not text from a clipboard content.
     *
     * @throws UnsupportedFlavorException when the content holds no such object, so the caller
     *                                    reads the text instead
     */
    public static Object getElementNotStringTransderData(Transferable transferable)
            throws UnsupportedFlavorException, IOException {
        List list = (List) transferable.getTransferData(ELEMENTS_FLAVOR);
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof String)) {
                return list.get(i);
            }
        }
        throw new UnsupportedFlavorException(ELEMENTS_FLAVOR);
    }

    private String getString() {
        for (int i = 0; i < objectList.size(); i++) {
            if (objectList.get(i) instanceof String) {
                return (String) objectList.get(i);
            }
        }
        return null;
    }

    public DataFlavor[] getTransferDataFlavors() {
        if (getString() == null) {
            return new DataFlavor[]{ELEMENTS_FLAVOR};
        }
        return new DataFlavor[]{ELEMENTS_FLAVOR, DataFlavor.stringFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return ELEMENTS_FLAVOR.equals(flavor)
                || (DataFlavor.stringFlavor.equals(flavor) && getString() != null);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (ELEMENTS_FLAVOR.equals(flavor)) {
            return objectList;
        }
        if (DataFlavor.stringFlavor.equals(flavor) && getString() != null) {
            return getString();
        }
        throw new UnsupportedFlavorException(flavor);
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
