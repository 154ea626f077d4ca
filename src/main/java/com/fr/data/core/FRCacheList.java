/*
 * Keeps a list of objects whose bulk is spilled to serialized files, so only a bounded part stays
 * in memory. New elements go into an in-memory tail pool; once it holds initCount objects it is
 * written to a fresh file in a lazily created cache directory and then emptied. cacheIndexList
 * records the first list index of every spilled pool and, as its last entry, the first index of
 * the tail, so size and index lookup are plain arithmetic on it. Reads and edits below the tail
 * are served by one spilled pool loaded at a time, which is written back to its file before
 * another is loaded, but only if it was modified.
 */
package com.fr.data.core;

import com.fr.base.FRContext;
import com.fr.base.core.list.IntList;
import com.fr.base.core.serializable.SerializableUtil;
import com.fr.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Extends AbstractList, so iteration, contains, equals and hashCode all go through get and size,
 * and each of them may load spilled pools from disk.
 */
public class FRCacheList extends AbstractList implements Serializable {
    private File cacheDirectory = null;

    /**
     * Number of objects the tail holds before add(Object) spills it; spilled pools can later grow
     * or shrink through add(int, Object) and remove without being re-split.
     */
    private int initCount = 800;

    private String prefix = "Cache";

    /**
     * Spilled files in order; entry i holds the pool whose indices start at entry i of
     * cacheIndexList.
     */
    private List cacheFileList = new ArrayList();

    /**
     * Ascending start indices, one per spilled file followed by the tail's start, so it has at
     * least one entry and its last entry equals the number of spilled elements.
     */
    private IntList cacheIndexList = new IntList();

    private CachePool lastCachePool = new CachePool();

    /**
     * Position in cacheFileList of the pool currently loaded into activeCachedPool, or -1 when
     * none is loaded.
     */
    private int activeCachedPoolIndex = -1;

    private CachePool activeCachedPool;

    /**
     * Dirty flag for activeCachedPool; when true the loaded copy differs from its file and must be
     * written back before another pool replaces it.
     */
    private boolean isActivePoolChanged = false;

    public FRCacheList() {
        super();
        // Seeds the tail's start index at 0 so size() and the lookups can always read the last
        // entry.
        this.cacheIndexList.add(0);
    }

    public FRCacheList(int initCount, String prefix) {
        super();
        this.initCount = initCount;
        this.prefix = prefix;
        this.cacheIndexList.add(0);
    }

    /**
     * 得到list大小
     *
     * @return int
     */
    public int size() {
        // Spilled elements plus tail: with initCount 800, after 2000 adds the index list is [0,
        // 800, 1600] and the tail holds 400, giving 1600 + 400 = 2000.
        return this.cacheIndexList.get(this.cacheIndexList.size() - 1)
                + this.lastCachePool.size();
    }

    /**
     * 添加到list中
     *
     * @param obj
     *            Object
     * @return boolean
     */
    public boolean add(Object obj) {
        this.lastCachePool.addObject(obj);
        // Spills once the tail reaches the threshold; a tail grown past initCount by add(int,
        // Object) is spilled here on the next append.
        if (this.lastCachePool.size() >= this.initCount) {

            File cacheFile;
            try {
                int count = 0;
                // The file name is built from the prefix, the current time and a random number; if
                // that name is taken, a counter suffix is added until an unused name is found.
                cacheFile = new File(this.getCacheDirectory(), this.getPrefix()
                        + "_" + System.currentTimeMillis() + "_"
                        + (int) (Math.random() * 1000));
                while (cacheFile.exists()) {
                    cacheFile = new File(this.getCacheDirectory(), this
                            .getPrefix()
                            + "_" + System.currentTimeMillis() + "_"
                            + ((int) (Math.random() * 1000)) + count);
                    count++;
                }
                SerializableUtil.writeSerializable(cacheFile, this.lastCachePool);
                // size() still counts the full tail at this point, so it equals the old tail start
                // plus the pool size, which is the new tail start; this must run before clear().
                this.cacheIndexList.add(this.size());
                this.lastCachePool.clear();
                // delete the cache file when the JVM exits
                cacheFile.deleteOnExit();
                this.cacheFileList.add(cacheFile);

            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Appending never rejects an element, so the result is always true.
        return true;
    }

    /**
     * Replaces the element at the specified position in this list with the
     * specified element.
     *
     * Returns the element previously at the specified position.
     *
     * @Title: set
     * @param index
     * @param element
     * @return The element previously at the specified position.
     */
    public Object set(int index, Object element) {
        // Indices at or past the tail's start are handled by the tail, using an offset relative to
        // that start.
        if (index >= this.cacheIndexList
                .get(this.cacheIndexList.size() - 1)) {
            return this.lastCachePool.setObject(index
                    - this.cacheIndexList
                    .get(this.cacheIndexList.size() - 1), element);
        } else {
            // A reload is needed when no pool is loaded or the loaded one does not cover index;
            // the size check keeps the activeCachedPoolIndex + 1 lookup inside the list.
            if (this.activeCachedPoolIndex < 0
                    || (this.activeCachedPoolIndex >= this.cacheIndexList
                    .size() - 1)
                    || (index < this.cacheIndexList
                    .get(this.activeCachedPoolIndex))
                    || (index >= this.cacheIndexList
                    .get(this.activeCachedPoolIndex + 1))) {
                try {
                    // Writes back the previous pool if it is dirty, then loads the one holding
                    // index; the flag is set after this call because flushing clears it.
                    this.flush_ChangeActiveCachedPool(index);
                    if (!this.isActivePoolChanged) {
                        this.isActivePoolChanged = true;
                    }
                    return this.activeCachedPool.setObject(index
                            - this.cacheIndexList
                            .get(this.activeCachedPoolIndex), element);
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    // On an I/O or class-loading failure the change is lost and null is returned.
                    return null;
                }
            } else {
                if (!this.isActivePoolChanged) {
                    this.isActivePoolChanged = true;
                }
                return this.activeCachedPool.setObject(index
                        - this.cacheIndexList
                        .get(this.activeCachedPoolIndex), element);
            }
        }
    }

    /**
     * Inserts the specified element at the specified position in this list.
     * Shifts the element currently at that position (if any) and any subsequent
     * elements to the right (adds one to their indices).
     *
     * @Title: add
     * @param index
     * @param element
     */
    public void add(int index, Object element) {
        // Range check
        if (index > this.size() || index < 0) {
            // Unlike RangeCheck, an index equal to size is allowed here and means append.
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size());
        }
        if (index == size()) {
            // Appending goes through add(Object) so that the tail can spill.
            this.add(element);
        } else if (index >= this.cacheIndexList.get(this.cacheIndexList.size() - 1)) {
            // Inserting into the tail only shifts tail offsets, so no boundary moves and no spill
            // check runs here.
            this.lastCachePool.addObject(index
                    - this.cacheIndexList.get(this.cacheIndexList.size() - 1),
                    element);
        } else {
            if (this.activeCachedPoolIndex < 0
                    || (this.activeCachedPoolIndex >= this.cacheIndexList
                    .size() - 1)
                    || (index < this.cacheIndexList
                    .get(this.activeCachedPoolIndex))
                    || (index >= this.cacheIndexList
                    .get(this.activeCachedPoolIndex + 1))) {
                try {
                    this.flush_ChangeActiveCachedPool(index);
                    this.activeCachedPool.addObject(index
                            - this.cacheIndexList
                            .get(this.activeCachedPoolIndex), element);
                    if (!this.isActivePoolChanged) {
                        this.isActivePoolChanged = true;
                    }
                    // Every later boundary, including the tail's start, moves up by one: inserting
                    // at 1000 into [0, 800, 1600] gives [0, 800, 1601].
                    for (int i = this.activeCachedPoolIndex + 1; i < this.cacheIndexList
                            .size(); i++) {
                        this.cacheIndexList.set(i, this.cacheIndexList.get(i) + 1);
                    }
                } catch (Exception e) {
                    // A failure here skips the insert and is only logged; the caller gets no
                    // error.
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else {
                this.activeCachedPool.addObject(index
                        - this.cacheIndexList
                        .get(this.activeCachedPoolIndex), element);
                if (!this.isActivePoolChanged) {
                    this.isActivePoolChanged = true;
                }
                for (int i = this.activeCachedPoolIndex + 1; i < this.cacheIndexList
                        .size(); i++) {
                    this.cacheIndexList.set(i, this.cacheIndexList.get(i) + 1);
                }
            }
        }
    }

    /**
     * Removes the element at the specified position in this list. Shifts any
     * subsequent elements to the left (subtracts one from their indices).
     * Returns the element that was removed from the list.
     *
     * @Title: remove
     * @param index
     * @return The element previously at the specified position.
     */
    public Object remove(int index) {
        // Range check
        this.RangeCheck(index);

        // Removal from the tail needs no boundary update because the tail is the last range.
        if (index >= this.cacheIndexList.get(this.cacheIndexList.size() - 1)) {
            return this.lastCachePool
                    .removeObject(index
                            - this.cacheIndexList
                            .get(this.cacheIndexList.size() - 1));
        } else {
            Object returnObject;
            if (this.activeCachedPoolIndex < 0
                    || (this.activeCachedPoolIndex >= this.cacheIndexList
                    .size() - 1)
                    || (index < this.cacheIndexList
                    .get(this.activeCachedPoolIndex))
                    || (index >= this.cacheIndexList
                    .get(this.activeCachedPoolIndex + 1))) {
                try {
                    this.flush_ChangeActiveCachedPool(index);

                    returnObject = this.activeCachedPool
                            .removeObject(index
                                    - this.cacheIndexList
                                    .get(this.activeCachedPoolIndex));
                    if (!this.isActivePoolChanged) {
                        this.isActivePoolChanged = true;
                    }
                    for (int i = this.activeCachedPoolIndex + 1; i < this.cacheIndexList
                            .size(); i++) {
                        // Later boundaries move down by one; a pool emptied this way keeps its
                        // file but gets an empty range, which the lookup then skips.
                        this.cacheIndexList.set(i, this.cacheIndexList.get(i) - 1);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    // On a load or write-back failure nothing is removed and null is returned.
                    return null;
                }
            } else {
                returnObject = this.activeCachedPool
                        .removeObject(index
                                - this.cacheIndexList
                                .get(this.activeCachedPoolIndex));
                if (!this.isActivePoolChanged) {
                    this.isActivePoolChanged = true;
                }
                for (int i = this.activeCachedPoolIndex + 1; i < this.cacheIndexList
                        .size(); i++) {
                    this.cacheIndexList.set(i, this.cacheIndexList.get(i) - 1);
                }
            }
            return returnObject;
        }
    }

    /**
     * 获得指定位置元素
     *
     * @param index
     *            int
     * @return Object
     */
    public Object get(int index) {
        // Range check
        this.RangeCheck(index);
        // Tail indices are read directly from memory without touching any file.
        if (index >= this.cacheIndexList.get(this.cacheIndexList.size() - 1)) {
            return this.lastCachePool
                    .getObject(index
                            - this.cacheIndexList
                            .get(this.cacheIndexList.size() - 1));
        } else {
            if (this.activeCachedPoolIndex < 0
                    || (this.activeCachedPoolIndex >= this.cacheIndexList
                    .size() - 1)
                    || (index < this.cacheIndexList
                    .get(this.activeCachedPoolIndex))
                    || (index >= this.cacheIndexList
                    .get(this.activeCachedPoolIndex + 1))) {
                try {
                    // For get(1000) with [0, 800, 1600], the lookup picks pool 1, loads it, and
                    // reads its offset 1000 - 800 = 200.
                    this.flush_ChangeActiveCachedPool(index);
                    return this.activeCachedPool
                            .getObject(index
                                    - this.cacheIndexList
                                    .get(this.activeCachedPoolIndex));
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                    return null;
                }
            } else {
                return this.activeCachedPool
                        .getObject(index
                                - this.cacheIndexList
                                .get(this.activeCachedPoolIndex));
            }
        }

    }

    /**
     * 清除list内容
     */
    public void clear() {
        // Resets all state to that of a new list; the loaded pool is dropped without being written
        // back, because its files are deleted along with the directory.
        this.lastCachePool.clear();
        this.cacheFileList.clear();
        this.cacheIndexList.clear();
        this.cacheIndexList.add(0);
        this.activeCachedPoolIndex = -1;
        this.activeCachedPool = null;
        this.isActivePoolChanged = false;
        if (this.cacheDirectory != null) {
            Utils.deleteFile(this.cacheDirectory);
            // Nulling the directory makes the next spill create a fresh one.
            this.cacheDirectory = null;
        }
    }

    /**
     * 获取前缀
     *
     * @return String 前缀
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * 设置前缀
     *
     * @param prefix String 前缀
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * 获取包含指定下标的缓存池索引
     *
     * @param index 下标
     * @return Int 缓存池索引, 未找到时为-1
     */
    private int getActiveCachedPoolIndexBy(int index) {
        // Linear scan over the spilled ranges [start i, start i+1); the tail is never matched, so
        // callers pass only indices below the tail's start.
        for (int i = 0; i < this.cacheIndexList.size() - 1; i++) {
            if (index >= this.cacheIndexList.get(i)
                    && index < this.cacheIndexList.get(i + 1)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 刷新当前活动池并硬盘读取活动池
     *
     * @param index
     *            Int 元素下标
     * @throws IOException
     *             串行化异常
     * @throws ClassNotFoundException
     *             类未找到异常
     */
    private void flush_ChangeActiveCachedPool(int index) throws IOException,
            ClassNotFoundException {
        if (this.activeCachedPoolIndex != -1) {
            if (this.isActivePoolChanged) {
                // Saves the edited pool to the file it was loaded from, so its changes survive the
                // switch.
                SerializableUtil.writeSerializable(
                        (File) this.cacheFileList.get(this.activeCachedPoolIndex),
                        this.activeCachedPool);
                this.isActivePoolChanged = false;
            }
        }
        this.activeCachedPoolIndex = this.getActiveCachedPoolIndexBy(index);
        // Reads a fresh copy from disk each time, so a pool that was evicted and reloaded reflects
        // only what was written back.
        this.activeCachedPool = (CachePool) SerializableUtil.readSerializable((File) this.cacheFileList.get(this.activeCachedPoolIndex));
    }

    /**
     * 获取缓存目录路径
     *
     * @return 目录路径
     */
    private File getCacheDirectory() {
        if (this.cacheDirectory == null) {
            // Created under the FRContext cache directory on the first spill; its name holds the
            // time, a random number and, on a clash, a counter.
            this.cacheDirectory = new File(FRContext.getCacheDirectory(), "DATA_"
                    + System.currentTimeMillis() + "_"
                    + (int) (Math.random() * 1000));
            int count = 0;
            while (this.cacheDirectory.exists()) {
                this.cacheDirectory = new File(FRContext.getCacheDirectory(), "DATA_"
                        + System.currentTimeMillis() + "_"
                        + (int) (Math.random() * 1000) + count);
                count++;
            }
            // Registering the directory for deletion before its files means the JVM, which deletes
            // in reverse order of registration, removes the files first, so the directory is empty
            // when its turn comes.
            Utils.mkdirs(this.cacheDirectory);
            // delete the directory when the JVM exits
            this.cacheDirectory.deleteOnExit();
        }
        return this.cacheDirectory;
    }

    public String toString() {
        // The hashCode inherited from AbstractList walks every element through get, so this may
        // read each spilled pool from disk.
        return "FRCacheList" + hashCode();
    }

    // 边界Check的重复代码抽取出来
    private void RangeCheck(int index) {
        // Checks the index against size() before the lookups read the tail or a spilled pool.
        if (index >= this.size()) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size());
        }
    }

    /**
     * 析构方法，删除临时文件
     *
     * @throws Throwable
     *             析构错误
     */
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes the directory, with any spill files in it, when the list is garbage collected,
        // provided the directory was ever created.
        if (this.cacheDirectory != null) {
            Utils.deleteFile(this.cacheDirectory);
        }
    }
}
