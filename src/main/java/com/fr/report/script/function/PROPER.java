/*
 * Upper-cases the first character and each character that follows a space, and lower-cases all
 * others.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

/**
 * 将参数变成词语首字母大写
 */
public class PROPER extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 1) {
            return Primitive.ERROR_NAME;
        }

        Object arg = args[0];

        // A null argument is returned as null, and other objects are converted to text by string
        // concatenation.
        if (arg == null) {
            return arg;
        }

        StringBuffer sb = new StringBuffer();
        String tempStr = ("" + arg);

        // 起始字母大写,后续字母变小写
        char preC = ' ';
        for (int i = 0; i < tempStr.length(); i++) {
            char c = tempStr.charAt(i);
            // Only a plain space starts a word, so "hELLO wORLD" gives "Hello World" but
            // "o'neil-smith" gives "O'neil-smith".
            if (preC == ' ') {
                sb.append(Character.toUpperCase(c));
            } else {
                sb.append(Character.toLowerCase(c));
            }
            preC = c;
        }

        return sb.toString();
    }
}
