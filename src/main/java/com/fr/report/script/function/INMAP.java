/*
 * Script function that gives Boolean.TRUE when a named data dictionary has an entry whose key
 * equals the first argument and whose value equals the second, and Boolean.FALSE otherwise. The
 * third argument names the dictionary. It is looked up first in the calculator's current report,
 * then in the datasource manager, and Dictionary.EMPTY_DICT is used when neither has it. Fewer
 * than three arguments or a name that is not a String give ERROR_NAME.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Iterator;

/**
 * 判断键值在数据字典中是否与给出的值一致
 */
public class INMAP extends AbstractFunction {
    public INMAP() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 3) {
            return Primitive.ERROR_NAME;
        } else {
            Object keyValue = aValues[0];
            Object valueValue = aValues[1];
            Object keyName = aValues[2];

            if (!(keyName instanceof String)) {
                return Primitive.ERROR_NAME;
            } else {
                Dictionary dict = null;

                // caculate in report
                Report report = this.getCalculator().getCurrentReport();

                // Without a current report, the lookup goes straight to the datasource manager.
                if (report != null) {
                    dict = report.getDictionary((String) keyName);
                }
                // calculate in datasourcemanager
                if (dict == null) {
                    dict = FRContext.getDatasourceManager().getDictionary((String) keyName);
                    if (dict == null) {
                        dict = Dictionary.EMPTY_DICT;
                    }
                }

                for (Iterator iterator = dict.entrys(); iterator.hasNext();) {
                    Dictionary.Entry entry = (Dictionary.Entry) iterator.next();
                    // Key and value have to match within the same entry, each compared with
                    // ComparatorUtils.equals, and the first such entry ends the scan.
                    if (ComparatorUtils.equals(entry.getKey(), keyValue) && ComparatorUtils.equals(entry.getValue(), valueValue)) {
                        return Boolean.TRUE;
                    }
                }

                return Boolean.FALSE;
            }
        }
    }
}
