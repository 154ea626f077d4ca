package com.fr.report.core;

import com.fr.base.core.serializable.ImageSerializable;

import java.awt.Image;
import java.io.Serializable;

/**
 * A toolbar icon given as an image with a name, in place of a resource path; the web page
 * asks for it by the name.
 */
public class ToolbarIconNameImage implements Serializable {
    private String iconName;
    // Image is not serializable, so it is kept wrapped
    private ImageSerializable image;

    public ToolbarIconNameImage(String iconName, Image image) {
        this.iconName = iconName;
        this.image = new ImageSerializable(image);
    }

    public String getIconName() {
        return iconName;
    }

    public Image getImage() {
        return image.getImage();
    }
}
