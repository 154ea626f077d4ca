package com.fr.report.core;

import java.io.Serializable;
import java.util.Arrays;

/**
 * <code>DynamicValueList</code>是一个类似于行高列宽的数值列表.
 * <p>
 * 可以通过此类获得指定行列的范围内的特定值或累计值
 * <p>
 * 
 */
public class DynamicValueList implements Cloneable, Serializable {

	/**
	 * 整型数组，用于存储各单元格的尺寸，即行高列宽
	 */
	private int[] intArray;
	/**
	 * 默认值，即不存储整型数组的单元格的行高
	 */
	private int defaultValue = 1;

	/**
	 * 创建初始容量为10的ValueList
	 * 
	 * @param defaultValue
	 *            所有单元格默认的行高列宽
	 */
	public DynamicValueList(int defaultValue) {
		this(defaultValue, 10);
	}

	/**
	 * 根据各行列的row数组实例化对象
	 * 
	 * @param defaultValue
	 *            所有单元格默认的行高列宽
	 * @param row
	 *            各行列的row数组
	 */
	public DynamicValueList(int defaultValue, int[] row) {
		this.defaultValue = defaultValue;
		this.intArray = row;
	}

	/**
	 * 构造一个指定初始容量的DynamicValueList对象
	 * 
	 * @param value
	 *            所有单元格默认的行高列宽
	 * @param capacity
	 *            整型数组的容量
	 */
	public DynamicValueList(int value, int capacity) {
		super();
		if (capacity < 0) {
			throw new IllegalArgumentException("Illegal Capacity: " + capacity);
		}
		this.defaultValue = value;
		this.intArray = createIntArray(capacity);
	}

	/**
	 * New slots are filled with the default, so unset indices read the same as indices past the
	 * end.
	 */
	private int[] createIntArray(int length) {
		int[] newArray = new int[length];
		for (int i = 0; i < newArray.length; i++) {
			newArray[i] = this.defaultValue;
		}
		return newArray;
	}

	/**
	 * 裁剪数组至实际大小.
	 */
	public void trimToSize() {
		int idx;
		// Trailing entries equal to the default are dropped; e.g. [5,1,1] with default 1 becomes
		// [5].
		for (idx = intArray.length - 1; idx >= 0; idx--) {
			if (intArray[idx] != this.defaultValue) {
				break;
			}
		}
		if (idx < intArray.length - 1) {
			int[] tempArray = intArray;
			intArray = createIntArray(idx + 1);
			System.arraycopy(tempArray, 0, intArray, 0, intArray.length);
		}
	}

	/**
	 * 获取默认值，即不存储的单元格的值
	 * 
	 * @return 默认的值
	 */
	public int getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * 设置默认值
	 * 
	 * @param defaultValue
	 *            默认值
	 */
	public void setDefaultValue(int defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * 获取最后一个单元格索引
	 * 
	 * @return 最后一个单元格索引
	 */
	public int getLastIndex() {
		trimToSize();
		return intArray.length - 1;
	}

	/**
	 * Returns the value at the specified position in this list.
	 * 
	 * @param index
	 *            index of element to return.
	 * @return the value at the specified position in this list.
	 */
	public int get(int index) {
		// Indices outside the array, including negative ones, read as the default value.
		if (index < 0 || index > intArray.length - 1) {
			return this.defaultValue;
		} else {
			return intArray[index];
		}
	}

	/**
	 * Replaces the element at the specified position in the ValueList with the
	 * specified value.
	 * 
	 * @param index
	 *            index of element to replace.
	 * @param value
	 *            default value to be stored at the specified position.
	 */
	public void set(int index, int value) {
		if (index < 0) {
			return;
		}
		// Writing the default past the end is skipped, since such indices already read as the
		// default.
		if (index >= intArray.length && value == this.defaultValue) {
			return;
		}
		checkIntArrayBounds(index);
		intArray[index] = value;
	}

	/**
	 * 插入一个数据
	 * 
	 * @param index
	 *            插入的索引
	 */
	public void insert(int index) {
		insert(index, 1);
	}

	/**
	 * 插入指定的步长个数的数据
	 * 
	 * @param index
	 *            插入的索引
	 * @param delta
	 *            步长
	 */
	public void insert(int index, int delta) {
		if (index < 0 || delta <= 0) {
			return;
		}
		// The array is first grown to cover index, so inserting beyond the current length keeps
		// all later slots at the default.
		checkIntArrayBounds(index);
		int[] tmpIntArray = intArray;
		intArray = new int[tmpIntArray.length + delta];
		Arrays.fill(intArray, index, index + delta, defaultValue);
		System.arraycopy(tmpIntArray, 0, intArray, 0, index);
		System.arraycopy(tmpIntArray, index, intArray, index + delta,
				tmpIntArray.length - index);
	}

	/**
	 * 删除指定索引的值
	 * 
	 * @param index
	 *            索引
	 */
	public void remove(int index) {
		if (index < 0 || index > intArray.length - 1) {
			return;
		}
		int[] tempArray = intArray;
		intArray = new int[intArray.length - 1];
		System.arraycopy(tempArray, 0, this.intArray, 0, index);
		System.arraycopy(tempArray, index + 1, this.intArray, index,
				tempArray.length - (index + 1));
	}

	/**
	 * 删除起始与终止索引间的数据
	 * 
	 * @param index0
	 *            起始索引
	 * @param index1
	 *            终止索引
	 */
	public void removeRange(int index0, int index1) {
		if ((index0 < 0 || index1 < 0) || index0 >= intArray.length
				|| index1 >= intArray.length) {
			return;
		}
		if (index0 >= index1) {
			return;
		}

		int[] tempArray = intArray;
		// Both ends are inclusive; removing 2..4 shortens the array by 3. Equal indices remove
		// nothing.
		intArray = new int[intArray.length - (index1 - index0 + 1)];
		System.arraycopy(tempArray, 0, this.intArray, 0, index0);
		System.arraycopy(tempArray, index1 + 1, this.intArray, index0,
				tempArray.length - (index1 + 1));
	}

	/**
	 * 重新设置值
	 */
	public void reset() {
		for (int i = 0; i < intArray.length; i++) {
			intArray[i] = defaultValue;
		}
	}

	/**
	 * 得到index正方向上对应的值之和
	 * <p>
	 * 
	 * @param index
	 *            终止索引
	 * @return 值之和
	 */
	public int getRangeValueFromZero(int index) {
		return getRangeValue(0, index);
	}

	/**
	 * 得到index0至index1范围内数据的和
	 * <p>
	 * 
	 * @param index0
	 *            起始索引
	 * @param index1
	 *            终止索引
	 * @return 指定范围内的数据和
	 */
	public int getRangeValue(int index0, int index1) {
		int value = 0;
		int start = Math.min(index0, index1);
		int end = Math.max(index0, index1);
		int from = Math.max(0, start);
		// Indices past the array count as the default; e.g. [10,20] with default 5, range 0..4
		// gives 10+20+5+5 = 40.
		int to = Math.min(end, intArray.length);
		for (int i = from; i < to; i++) {
			value += intArray[i];
		}
		// 超出数组部分按默认值累加
		if (end > intArray.length) {
			value += (end - Math.max(intArray.length, from)) * this.defaultValue;
		}
		// The end index is exclusive, and a reversed range returns the negated sum.
		return (index0 <= index1) ? value : -value;
	}

	/**
	 * 得到包含value的索引值
	 * <p>
	 * 
	 * @param value
	 *            指定的值
	 * @return 索引
	 */
	public int getValueIndex(int value) {
		return getValueIndex(value, 0);
	}

	/**
	 * 得到包含value的索引值
	 * <p>
	 * 
	 * @param value
	 *            指定的值
	 * @param start
	 *            搜索的起始索引
	 * @return 索引
	 */
	public int getValueIndex(int value, int start) {
		int index = start;
		// Returns the first index at which the running sum from start exceeds value; it loops
		// forever if all sizes are zero or less.
		for (int rangeValue = 0;; index++) {
			rangeValue += get(index);
			if (rangeValue > value) {
				break;
			}
		}
		return index;
	}

	/**
	 * 检查整形数组的边界
	 * <p>
	 * 
	 * @param index
	 *            指定索引
	 */
	private void checkIntArrayBounds(int index) {
		while (index >= intArray.length) {
			duplicateIntArray();
		}
	}

	/**
	 * 重建整型数组
	 */
	private void duplicateIntArray() {
		int[] tempIntArray = intArray;
		// Growth doubles the length, with at least 10 slots, so repeated set calls grow the array
		// a few times only.
		intArray = new int[Math.max(10, intArray.length * 2)];
		System.arraycopy(tempIntArray, 0, intArray, 0, tempIntArray.length);
		Arrays.fill(intArray, tempIntArray.length, intArray.length,
				this.defaultValue);
	}

	/**
	 * Returns a copy of this ValueList instance.
	 * 
	 * @exception CloneNotSupportedException
	 *                if the object's class does not support the
	 *                <code>Cloneable</code> interface. Subclasses that override
	 *                the <code>clone</code> method can also throw this
	 *                exception to indicate that an instance cannot be cloned.
	 * @return a copy of this ValueList instance.
	 * @see java.lang.Cloneable
	 */
	public Object clone() throws CloneNotSupportedException {
		// Trimming first keeps the clone's array as short as possible.
		trimToSize();
		DynamicValueList v = (DynamicValueList) super.clone();
		v.intArray = (int[]) intArray.clone();
		return v;
	}
}
