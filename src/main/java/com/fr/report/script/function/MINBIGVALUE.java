/*
 * Script function that looks up, in the datasource manager, the dictionary named by the second
 * argument. It returns the value stored under the smallest numeric key that is not below the first
 * argument. The first argument may be a Number or numeric text, keys are converted the same way,
 * and any key whose text does not parse is skipped. Any argument count other than two gives
 * ERROR_NAME. A null or unparseable first argument, a dictionary the manager returns as null, or
 * no key at or above the first argument gives ERROR_VALUE.
 */
package com.fr.report.script.function;

import com.fr.base.FRContext;
import com.fr.data.Dictionary;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Iterator;
import java.util.logging.Level;

public class MINBIGVALUE extends AbstractFunction {
    public MINBIGVALUE() {
    }

    public Object run(Object[] aValues) {
        if (aValues.length < 2) {
            return Primitive.ERROR_NAME;
        } else if (aValues.length > 2) {
            return Primitive.ERROR_NAME;
        } else {
            double dNumber;
            Object Value = aValues[0];

            if (Value instanceof Number) {
                dNumber = ((Number) Value).doubleValue();
            } else if (Value == null) {
                return Primitive.ERROR_VALUE;
            } else {
                try {
                    dNumber = (new Double(Value.toString())).doubleValue();
                } catch (NumberFormatException ex) {
                    FRContext.getLogger().log(Level.WARNING, "The first parameter of maxlessvalue should be a number");
                    return Primitive.ERROR_VALUE;
                }
            }

            Object KeyName = aValues[1];
            String sKeyName = KeyName.toString();

            Dictionary dict = FRContext.getDatasourceManager().getDictionary(sKeyName);

            if (dict == null) {
                return Primitive.ERROR_VALUE;
            } else {
                Iterator iter = dict.entrys();

                Object ret = null;
                double minBigValue = Double.MAX_VALUE;

                while (iter.hasNext()) {
                    Dictionary.Entry entry = (Dictionary.Entry) iter.next();
                    Object key = entry.getKey();

                    double keyNum;

                    if (key instanceof Number) {
                        keyNum = ((Number) key).doubleValue();
                    } else {
                        try {
                            keyNum = (new Double(key.toString())).doubleValue();
                        } catch (NumberFormatException ex) {
                            continue;
                        }
                    }

                    // An equal key qualifies, and <= lets a later key of the same number replace
                    // an earlier one. For example, with keys 10, 20 and 30, a first argument of 15
                    // selects 20, while 35 selects none.
                    if (keyNum >= dNumber && keyNum <= minBigValue) {
                        ret = key;
                        minBigValue = keyNum;
                    }
                }

                if (ret != null) {
                    // The lookup uses the key as stored, so a text key is not turned into a number
                    // here.
                    return dict.get(ret);
                } else {
                    return Primitive.ERROR_VALUE;
                }
            }
        }
    }
}
