/*
 * Reports as a Boolean whether the whole text of the first argument matches the regular expression
 * in the second; a partial match such as "b" within "abc" gives false.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断字符串是否与正则表达式完全匹配
 */
public class REGEXP extends AbstractFunction {

    public Object run(Object[] args) {
        if (args.length < 2) {
            return Primitive.ERROR_NAME;
        }

        Object text = args[0];
        Object theRegex = args[1];

        int flags = 0;
        // An optional numeric third argument is passed to Pattern.compile as its flag bits, such
        // as Pattern.CASE_INSENSITIVE; any other value leaves the flags at 0.
        if (args.length > 2) {
            Object number = args[2];

            if (number instanceof Number) {
                flags = ((Number) number).intValue();
            }
        }

        // The pattern is compiled on each call, and an invalid expression throws
        // PatternSyntaxException out of run.
        Pattern p = Pattern.compile(theRegex.toString(), flags);

        // Match the given input against the pattern
        Matcher m = p.matcher(text.toString());

        // Check if there is a match
        return m.matches();
    }
}
