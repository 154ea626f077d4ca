package com.fr.base.core;

import java.awt.Image;
import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

/**
 * Definition of a sort order, that is, the ability of type sort.
 *
 */
public class ComparatorUtils {

    /**
     * Compares its two arguments for order.  Returns a negative integer,
     * zero, or a positive integer as the first argument is less than, equal
     * to, or greater than the second.
     * Null sorts before any other value; dates compare by time, numbers (and
     * strings parseable as numbers when compared with a number) by value,
     * everything else by lower-cased string.
     *
     * @param o1 the first object to be compared.
     * @param o2 the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the
     *         first argument is less than, equal to, or greater than the
     *         second.
     */
    public static int compare(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            // Null sorts first and two nulls are equal.
            return (o1 == null && o2 == null) ? 0 : ((o1 == null) ? -1 : 1);
        }

        if (o1 instanceof Date && o2 instanceof Date) {
            long a = ((Date)o1).getTime();
            long b = ((Date)o2).getTime();
            // The values are compared explicitly rather than subtracted, which avoids long
            // overflow when turning the difference into an int.
            return a == b ? 0 : a > b ? 1 : -1;
        }
        if (o1 instanceof Number && !(o2 instanceof Number)) {
            try {
                // A string is converted to a number only when the other side is a Number. For
                // example, 10 compared with "9" gives a positive result, whereas two strings "10"
                // and "9" compare as text.
                o2 = Double.valueOf(o2.toString());
            } catch (Throwable e) {
                // Not a number, compared as string.
            }
        }
        if (o2 instanceof Number && !(o1 instanceof Number)) {
            try {
                o1 = Double.valueOf(o1.toString());
            } catch (Throwable e) {
                // Not a number, compared as string.
            }
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            double a = ((Number)o1).doubleValue();
            double b = ((Number)o2).doubleValue();
            // A NaN on either side makes both tests false, so the result is -1.
            return a - b == 0 ? 0 : a - b > 0 ? 1 : -1;
        }
        // The comparison is case-insensitive, so "abc" and "ABC" compare as 0.
        return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
    }

    /**
     * This behaves the same as compare(Object, Object), except that the comparator is used for the
     * final string comparison only when it is a Collator.
     */
    public static int compare(Comparator c, Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return (o1 == null && o2 == null) ? 0 : ((o1 == null) ? -1 : 1);
        }

        if (o1 instanceof Date && o2 instanceof Date) {
            long a = ((Date)o1).getTime();
            long b = ((Date)o2).getTime();
            return a == b ? 0 : a > b ? 1 : -1;
        }
        if (o1 instanceof Number && !(o2 instanceof Number)) {
            try {
                o2 = Double.valueOf(o2.toString());
            } catch (Throwable e) {
                // Not a number, compared as string.
            }
        }
        if (o2 instanceof Number && !(o1 instanceof Number)) {
            try {
                o1 = Double.valueOf(o1.toString());
            } catch (Throwable e) {
                // Not a number, compared as string.
            }
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            double a = ((Number)o1).doubleValue();
            double b = ((Number)o2).doubleValue();
            return a - b == 0 ? 0 : a - b > 0 ? 1 : -1;
        }
        if (c instanceof Collator) {
            return c.compare(o1.toString().toLowerCase(), o2.toString().toLowerCase());
        } else {
            return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
        }
    }

    /**
     * Utility method that tests if the <tt>Object</tt> specified as obj1 is considered equal
     * to the <tt>Object</tt> specified as obj2.
     *
     * @param obj1 first object to compare
     * @param obj2 second object to compare
     * @return true if the object specified as obj1 is considered equal to the <tt>Object</tt>
     *         specified as obj2.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        //两个同时为null的情况已在上面处理.
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            return ((Date)obj1).getTime() == ((Date)obj2).getTime();
        }
        try {
            if (obj1 instanceof Number && !(obj2 instanceof Number)) {
                obj2 = Double.valueOf(obj2.toString());
            }
            if (obj2 instanceof Number && !(obj1 instanceof Number)) {
                obj1 = Double.valueOf(obj1.toString());
            }
        } catch (NumberFormatException e) {
            // A non-numeric string compared with a Number is unequal rather than an error.
            return false;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            // Number types are ignored, so 1 and 1.0 are equal.
            return ((Number)obj1).doubleValue() == ((Number)obj2).doubleValue();
        }
        return obj1.equals(obj2);
    }

    /**
     * Element-wise comparison of two arrays using {@link #equals(Object, Object)}.
     */
    public static boolean equalsArray(Object[] a, Object[] b) {
        if (a == null || b == null) {
            return (a == null && b == null);
        }
        if (a.length != b.length) {
            return false;
        }

        for (int i = 0; i < a.length; i++) {
            if (!ComparatorUtils.equals(a[i], b[i])) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Utility method that tests if the <tt>Object</tt> specified as obj1 is considered equal
     * to the <tt>Object</tt> specified as obj2. 
     * Number显示是不同类型的，但是数值相等被认为是相同的。
     * 如1与1.0的比较。
     * 
     * @param obj1 first object to compare
     * @param obj2 second object to compare
     * @return true if the object specified as obj1 is considered equal to the <tt>Object</tt>
     *         specified as obj2.
     */
    public static boolean equals_exactly(Object obj1, Object obj2) {
    	 //两个同时为null是相等的.
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            return ((Date)obj1).getTime() == ((Date)obj2).getTime();
        }
        // Unlike equals, this never parses strings, so 1 and "1" are unequal.
        if(obj1 instanceof Number && obj2 instanceof Number){
        	return ((Number)obj1).doubleValue() == ((Number)obj2).doubleValue();
        }
        return obj1.equals(obj2);
    }

    /**
     * 图片的比较。
     *
     * @param img1 图片1.
     * @param img2 图片2.
     * @return 是否相同.
     */
    public static boolean imageEquals(Image img1, Image img2) {
        if (img1 == null || img2 == null) {
            return (img1 == null && img2 == null);
        }

        // The images are compared by their encoded bytes, so two images are equal only if they
        // encode identically.
        byte[] by1 = ObjectXML.encodeImage(img1);
        byte[] by2 = ObjectXML.encodeImage(img2);
        if (by1.length != by2.length) {
            return false;
        }
        for (int i = 0; i < by1.length; i++) {
            if (by1[i] != by2[i]) {
                return false;
            }
        }

        return true;
    }
}
