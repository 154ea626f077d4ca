package com.fr.report.cellElement;

import com.fr.report.script.Calculator;

/**
 * 抽象的显示。
 * 提供了将Formula转换成类型的方法。
 */
public abstract class AbstractPresent implements Present {
    /**
     * 将有些通用的类型转换成特定显示的类型。
     * 比如，可能将包含链接的字符串转换为超链接格式，或者常见的图片类型，转换成几号格式等。
     * 这样，就不会出现由于写入到Excel等文档而出现某些格式和Excel格式不吻合的情况。。。。
     * 这里只是将Formula对象转换成了它的结果，其它的由具体类去处理了。
     * @param obj 需要显示的类型。
     * @param cal 计算器。
     * @return 返回最终要显示的格式。
     */
    public Object present(Object obj, Calculator cal){
        // A Formula is replaced by its computed result. Any other object, including null, is
        // returned unchanged.
        if(obj instanceof Formula){
            return ((Formula)obj).getResult();
        }
        return obj;
    }

    /**
     * 克隆。
     * @return 克隆得到对象。
     * @throws CloneNotSupportedException 如果不支持克隆，则抛出异常。
     */
    public Object clone()
        throws CloneNotSupportedException {
        // Shallow copy; this class adds no fields of its own.
        return super.clone();
    }
}
