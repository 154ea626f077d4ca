package com.fr.data.core;

import static org.junit.Assert.assertEquals;

import com.fr.base.FRContext;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FRCacheListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appendAfterAnInsertKeepsTheElement() throws Exception {
        File old = FRContext.getCacheDirectory();
        FRContext.setCacheDirectory(folder.getRoot());
        try {
            FRCacheList list = new FRCacheList(2, "T");
            list.add("a");
            list.add(0, "b");
            list.add("c");
            assertEquals(3, list.size());
            assertEquals("c", list.get(2));
        } finally {
            FRContext.setCacheDirectory(old);
        }
    }
}
