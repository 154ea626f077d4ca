package com.fr.report.write;

/**
 * 报表的执行提交规则抽象配置类
 */
 
public abstract class AbstractSubmiter implements Submiter {


	/**
	 * 克隆
	 * @return 克隆对象
	 * @exception CloneNotSupportedException 不支持克隆异常
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
		// Shallow copy; subclasses copy their own mutable fields.
		return super.clone();
	}

}
