package com.fr.report.core.headerfooter;

/**
 * Ends the current line of a zone. It is never painted; its size is that of an empty line
 * in its font.
 */
public class NewLineHFElement extends TextHFElement {
}
