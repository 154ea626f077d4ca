package com.fr.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CoreHelpersTest {

    /** The chain gives the pages of every sheet in turn, skipping sheets without pages. */
    @Test
    public void iteratorChainRunsThroughAll() {
        Iterator[] its = new Iterator[]{
                Arrays.asList(new Object[]{"a", "b"}).iterator(),
                new ArrayList().iterator(),
                new SizeIterator(1, Arrays.asList(new Object[]{"c"}).iterator())};
        List all = new ArrayList();
        for (Iterator chain = new IteratorChain(its); chain.hasNext();) {
            all.add(chain.next());
        }
        assertEquals("[a, b, c]", all.toString());
        assertFalse(its[2].hasNext());
    }

}
