package com.fr.report.cellElement;

import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * Present cell content.
 * 表现接口
 */
public interface Present extends XMLable {
    /**
     * 表现这么一条数据.
     * @param so
     * @param calculator 计算中心, 内容可能有依赖
     * @return 表现后的Object.
     */
    public Object present(Object so, Calculator calculator);
}
