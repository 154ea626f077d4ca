package com.fr.report.floatElement;

import java.io.Serializable;

/**
 * Preview and paint settings of a float element. It has no settings of its own yet.
 */
public class FloatGUIAttr implements Serializable {
}
