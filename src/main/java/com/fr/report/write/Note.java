package com.fr.report.write;

import com.fr.base.XMLable;

import java.io.Serializable;

/**
 * A note on a cell or a report. Templates name the class of each note, which reads and writes
 * its own content.
 */
public interface Note extends XMLable, Serializable {
}
