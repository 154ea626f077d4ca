/*
 * Ranks the first argument among the numbers in the arguments after it. The order is descending by
 * default and ascending when the last argument is a true Boolean. Numbers and Booleans (true as 1,
 * false as 0) are collected and other values are skipped. After sorting, the first position
 * holding an equal value gives the rank, so ties share the best rank. A value that is not present
 * gives 0.
 */
package com.fr.report.script.function;

import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Primitive;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 返回参数集中某个数的排位：即按照降序排列,某个数是整个序列中的第几个数。（如,对班级同学的成绩进行降序排列,求某个同学的排名）
 * rank(分数A, 排列序列A*排列序列B, 升降排列)
 */
public class RANK extends AbstractFunction {
    public Object run(final Object[] args) {
        if (args.length < 3) {
            return Primitive.ERROR_NAME;
        }

        double atoF = 0;
        List m_list = new LinkedList();
        int ascending = 0;

        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            Double tmpNum = new Double(0);

            if (arg instanceof Number) {
                tmpNum = new Double(((Number) arg).doubleValue());

            } else if (arg instanceof Boolean) {
                if (((Boolean) arg).booleanValue()) {
                    tmpNum = new Double(1);
                }

            } else {
                // Setting non-numeric arguments to null marks them to be skipped below. A
                // non-numeric first argument gives ERROR_NAME.
                arg = null;
            }

            if (i == 0) {
                if (arg == null) {
                    return Primitive.ERROR_NAME;
                } else {
                    atoF = tmpNum.doubleValue();
                }

            } else if (i == args.length - 1) {
                // A Boolean last argument only sets the order and is not ranked; a numeric last
                // argument joins the list.
                if (arg instanceof Boolean) {
                    if (tmpNum.doubleValue() != 0) {
                        ascending = 1;
                    }

                } else if (arg != null) {
                    m_list.add(tmpNum);
                }

            } else {
                if (arg != null) {
                    m_list.add(tmpNum);
                }
            }
        }

        int result = 0;
        double[] tmp = new double[m_list.size()];

        int i = 0;
        for (Iterator iterator = m_list.iterator(); iterator.hasNext(); i++) {
            tmp[i] = (Double) iterator.next();
        }

        Arrays.sort(tmp);

        // Descending scans from the largest value. Example: for the list 10, 20, 20, 30 and the
        // value 20, j = 3 matches first, giving rank 4 - 3 + 1 = 2. Ascending order also gives 2
        // here, matching at j = 2.
        if (ascending == 0) {
            for (int j = tmp.length; j > 0; j--) {
                if (atoF == tmp[j - 1]) {
                    result = tmp.length - j + 1;
                    break;
                }
            }
        } else {
            for (int j = 1; j < tmp.length + 1; j++) {
                if (atoF == tmp[j - 1]) {
                    result = j;
                    break;
                }
            }
        }

        return new Integer(result);
    }
}
