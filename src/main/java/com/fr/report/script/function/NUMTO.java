/*
 * Writes a non-negative Integer as Chinese digit characters, one per decimal digit, with no
 * place-value words.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 转换为中文数字
 */
public class NUMTO extends AbstractFunction {
    /**
     * Indexed by decimal digit value, 0 to 9.
     */
    private String[] straChineseNumber = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object val = args[0];
        String strNumber = "";

        // Only Integer is accepted, so a Long or a Double of the same value gives ERROR_NAME.
        if (val instanceof Integer && ((Integer) val).intValue() >= 0) {
            try {
                strNumber = naturalNumberToChinese(((Integer) val));
            } catch (Exception ex) {
                strNumber = Primitive.ERROR_VALUE.toString();
            }

            return strNumber;
        }

        return Primitive.ERROR_NAME;
    }

    private String naturalNumberToChinese(int val) throws Exception {
        int number = val;
        String strResult = "";

        // Digits are taken from the right and prepended, so 105 gives 一零五. For 0 the loop never
        // runs and the result is the empty string.
        while (number > 0) {
            strResult = straChineseNumber[number % 10] + strResult;
            number /= 10;
        }

        return strResult;
    }
}
