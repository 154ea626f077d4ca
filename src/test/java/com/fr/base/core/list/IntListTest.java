package com.fr.base.core.list;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntListTest {

    /** Adding, inserting, setting and removing keep the order; toString is the "[a,b]" form Privilege writes. */
    @Test
    public void growsInsertsAndRemovesInOrder() {
        IntList list = new IntList();
        for (int i = 0; i < 25; i++) {
            list.add(i * 2);
        }
        list.add(0, -1);
        assertEquals(26, list.size());
        assertEquals(-1, list.get(0));
        assertEquals(48, list.get(25));
        assertEquals(3, list.indexOf(4));
        assertTrue(list.contain(10));
        assertFalse(list.contain(11));
        assertEquals(4, list.remove(3));
        list.set(0, list.get(0) + 1);
        assertEquals(0, list.get(0));
        assertEquals(-1, list.indexOf(4));
        assertEquals(25, list.toArray().length);

        IntList small = new IntList();
        small.add(3);
        small.add(12);
        assertEquals("[3,12]", small.toString());
        small.clear();
        assertEquals(0, small.size());
    }

    /** The print dialog's page list: parsed, sorted and with repeats dropped. */
    @Test
    public void pageListIsParsedSortedAndDistinct() {
        IntList il = IntList.toIntListDecimal("5, 2,,5,1", ',');
        il.sort();
        il.removeEqual();
        assertArrayEquals(new int[]{1, 2, 5}, il.toArray());
        assertArrayEquals(new int[]{3, 1, 3}, IntList.toIntArrayDecimal("3,1,3", ','));
    }

    /** range stops before end, also counting down; union is sorted and distinct. */
    @Test
    public void rangesAndUnion() {
        assertArrayEquals(new int[]{0, 1, 2}, IntList.range(3));
        assertArrayEquals(new int[]{2, 3}, IntList.range(2, 4));
        assertArrayEquals(new int[]{1, 3, 5}, IntList.range(1, 6, 2));
        assertArrayEquals(new int[]{5, 3, 1}, IntList.range(5, 0, -2));
        assertArrayEquals(new int[0], IntList.range(0));
        assertArrayEquals(new int[]{1, 3, 7}, IntList.unionArray(new int[]{3, 1}, new int[]{7, 3}));
    }
}
