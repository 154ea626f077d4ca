/*
 * Declares the contract for definitions that produce ChartData from their settings and persist
 * themselves as XML. Implementations must also be cloneable and serializable.
 */
package com.fr.data.core.define;

import com.fr.data.ChartData;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 根据里面的条件，将数据重新过滤.
 * @see ChartDataDefinition
 * @see ChartData
 */
public interface FilterDefinition extends Cloneable, Serializable {
	/**
	 * 根据此定义实例生成图表数据
	 * @return ChartData 图表数据
	 */
    public abstract ChartData createChartData();

    public abstract void readXML(Element en);

    public abstract void writeXML(PrintWriter writer);

    public abstract boolean equals(Object obj);

    public abstract Object clone() throws CloneNotSupportedException;
}
