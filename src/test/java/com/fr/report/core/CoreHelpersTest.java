package com.fr.report.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CoreHelpersTest {

    @Test
    public void unionCoversBothRectsFromTheInvertedStart() {
        Rect all = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        all.union(new Rect(2, 3, 3, 3));
        all.union(new Rect(1, 5, 1, 6));
        assertEquals(1, all.left);
        assertEquals(3, all.top);
        assertEquals(3, all.right);
        assertEquals(6, all.bottom);
    }
}
