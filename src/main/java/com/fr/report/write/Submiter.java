package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.report.Report;

import java.io.Serializable;
import java.util.Map;

/**
 * A rule that stores the values written into a report, e.g. into a database.
 */
public interface Submiter extends XMLable, Serializable {

    /**
     * Submits the report's written values with the given parameters.
     */
    public void execute(Report report, Map parameterMap) throws Exception;
}
