package com.fr.base.core.list;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A growable list of ints, kept in an int array.
 */
public class IntList implements Serializable {
    private int[] data;
    private int size = 0;

    public IntList() {
        this(10);
    }

    public IntList(int initialCapacity) {
        data = new int[Math.max(1, initialCapacity)];
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        checkIndex(index, size);
        return data[index];
    }

    /**
     * Replaces the value at index and returns the old one.
     */
    public int set(int index, int value) {
        checkIndex(index, size);
        int old = data[index];
        data[index] = value;
        return old;
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        data[size++] = value;
    }

    /**
     * Inserts value at index (0..size), moving the later values one place back.
     */
    public void add(int index, int value) {
        checkIndex(index, size + 1);
        ensureCapacity(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = value;
        size++;
    }

    /**
     * Removes the value at index and returns it.
     */
    public int remove(int index) {
        checkIndex(index, size);
        int old = data[index];
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
        return old;
    }

    public void clear() {
        size = 0;
    }

    /**
     * The index of the first value equal to value, or -1.
     */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contain(int value) {
        return indexOf(value) >= 0;
    }

    /**
     * Sorts the values in ascending order.
     */
    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /**
     * Drops each value equal to the one before it; on a sorted list this leaves distinct values.
     */
    public void removeEqual() {
        if (size == 0) {
            return;
        }
        int n = 1;
        for (int i = 1; i < size; i++) {
            if (data[i] != data[n - 1]) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    public int[] toArray() {
        int[] arr = new int[size];
        System.arraycopy(data, 0, arr, 0, size);
        return arr;
    }

    /**
     * The values as "[1,2,3]", without spaces.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(data[i]);
        }
        return sb.append(']').toString();
    }

    private void ensureCapacity(int min) {
        if (min > data.length) {
            int[] d = new int[Math.max(min, data.length * 2)];
            System.arraycopy(data, 0, d, 0, size);
            data = d;
        }
    }

    private static void checkIndex(int index, int bound) {
        if (index < 0 || index >= bound) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + bound);
        }
    }

    /**
     * 0, 1, ..., end - 1.
     */
    public static int[] range(int end) {
        return range(0, end, 1);
    }

    /**
     * start, start + 1, ..., end - 1.
     */
    public static int[] range(int start, int end) {
        return range(start, end, 1);
    }

    /**
     * start, start + step, ... up to but not including end; a negative step counts down, e.g.
     * range(5, 0, -2) gives 5, 3, 1. A step of 0 or one pointing away from end gives no values.
     */
    public static int[] range(int start, int end, int step) {
        if (step == 0 || (step > 0 ? start >= end : start <= end)) {
            return new int[0];
        }
        int n = (int) ((Math.abs((long) end - start) + Math.abs(step) - 1) / Math.abs(step));
        int[] arr = new int[n];
        for (int i = 0; i < n; i++) {
            arr[i] = start + i * step;
        }
        return arr;
    }

    /**
     * The values of both arrays, sorted ascending and each once: {1,3} and {3,7} give {1,3,7}.
     */
    public static int[] unionArray(int[] a, int[] b) {
        IntList list = new IntList(a.length + b.length);
        for (int i = 0; i < a.length; i++) {
            list.add(a[i]);
        }
        for (int i = 0; i < b.length; i++) {
            list.add(b[i]);
        }
        list.sort();
        list.removeEqual();
        return list.toArray();
    }

    /**
     * The decimal numbers of text separated by delim, e.g. "1, 3,5" gives 1, 3, 5. Empty pieces
     * are skipped; a piece that is not a number throws NumberFormatException.
     */
    public static IntList toIntListDecimal(String text, char delim) {
        IntList list = new IntList();
        if (text == null) {
            return list;
        }
        int from = 0;
        while (from <= text.length()) {
            int to = text.indexOf(delim, from);
            if (to < 0) {
                to = text.length();
            }
            String piece = text.substring(from, to).trim();
            if (piece.length() > 0) {
                list.add(Integer.parseInt(piece));
            }
            from = to + 1;
        }
        return list;
    }

    public static int[] toIntArrayDecimal(String text, char delim) {
        return toIntListDecimal(text, delim).toArray();
    }
}
