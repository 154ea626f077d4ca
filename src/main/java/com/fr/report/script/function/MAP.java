/*
 * Script function that translates a key, the first argument, through the data dictionary named by
 * the second argument. The dictionary is sought in the calculator's current report, then in the
 * datasource manager, and Dictionary.EMPTY_DICT is used when neither has it.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.Dictionary;
import com.fr.report.Report;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 取指定键值在数据字典中的值
 */
public class MAP extends AbstractFunction {
    public MAP() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 2) {
            return Primitive.ERROR_NAME;
        } else {
            Object keyValue = aValues[0];
            Object keyName = aValues[1];

            // A name that is not a String, such as a number, gives ERROR_NAME, as do fewer than
            // two arguments.
            if (!(keyName instanceof String)) {
                return Primitive.ERROR_NAME;
            } else {
                Dictionary dict = null;

                // caculate in report
                Report report = this.getCalculator().getCurrentReport();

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

                Object retunvValue = dict.get(keyValue);

                // When dict.get gives null, the key itself is returned, so key 7 with no entry
                // yields 7.
                retunvValue = retunvValue != null ? retunvValue : keyValue;

                return retunvValue;
            }
        }
    }
}
