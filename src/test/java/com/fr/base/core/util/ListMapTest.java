package com.fr.base.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class ListMapTest {

    private static List keys(Map map) {
        List keys = new ArrayList();
        for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
            keys.add(((Map.Entry) it.next()).getKey());
        }
        return keys;
    }

    /** Keys iterate in the order first put; a repeated put keeps the place and takes the value. */
    @Test
    public void keepsInsertionOrder() {
        ListMap map = new ListMap();
        map.put("c", "1");
        map.put("a", "2");
        map.put("b", "3");
        map.put("a", "4");
        assertEquals("[c, a, b]", keys(map).toString());
        assertEquals("[c, a, b]", new ArrayList(map.keySet()).toString());
        assertEquals("4", map.get("a"));
        assertEquals(1, map.indexOf("a"));
        assertTrue(map.containsValue("3"));
        map.remove("c");
        assertEquals(0, map.indexOf("a"));
        assertNull(map.get("c"));
        assertEquals(2, map.size());
    }

    /** Renaming as DatasourceManager does keeps the entry at its index and drops the old key. */
    @Test
    public void putAtIndexRenamesInPlace() {
        ListMap map = new ListMap();
        map.put("x", "1");
        map.put("old", "2");
        map.put("z", "3");
        map.put(map.indexOf("old"), "new", map.get("old"));
        assertEquals("[x, new, z]", keys(map).toString());
        assertFalse(map.containsKey("old"));
        assertEquals("2", map.get("new"));
    }

    /** ListSet holds each element once, in first-added order. */
    @Test
    public void listSetDropsRepeats() {
        ListSet set = new ListSet();
        assertTrue(set.add("a"));
        assertTrue(set.add("b"));
        assertFalse(set.add("a"));
        List more = new ArrayList();
        more.add("b");
        more.add("c");
        set.addAll(more);
        assertEquals(3, set.size());
        assertEquals("c", set.get(2));
        set.clear();
        assertTrue(set.add("a"));
    }
}
