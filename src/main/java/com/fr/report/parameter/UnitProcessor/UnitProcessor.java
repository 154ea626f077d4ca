/*
 * Computes one value from a map of parameter values; serializable and cloneable.
 */
package com.fr.report.parameter.UnitProcessor;

import com.fr.base.FCloneable;

import java.io.Serializable;
import java.util.Map;

/**
 * 参数中，处理每一个参数的子元素对象。
 */
public interface UnitProcessor extends Serializable, FCloneable {
	Object process(Map map);
}
