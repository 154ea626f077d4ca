package com.fr.report.core;

import com.fr.report.CellElement;

import java.util.List;

/**
 * 单元格的家族成员，记录其左父格和上父格
 * 
 */
class FamilyMember {
	/**
	 * Links are left and up parents; either may be null for a cell without that parent.
	 */
	CellElement current;   //当前结点
	FamilyMember leftParent; //左边的父结点
	FamilyMember upParent;  //上面的父结点
	/**
	 * sons is not set by the constructor and stays null until assigned elsewhere.
	 */
	List sons;		//儿子

	/**
	 * Constructor of FamilyMember.
	 * 
	 * @param current
	 * 		当前结点
	 * @param leftParent
	 *      左边的父结点
	 * @param upParent
	 *      上面的父结点
	 */
	FamilyMember(CellElement current, FamilyMember leftParent,
			FamilyMember upParent) {
		super();
		this.current = current;
		this.leftParent = leftParent;
		this.upParent = upParent;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{self:").append(current);
		if (leftParent != null) {
			sb.append(", left:").append(leftParent.current);
		}
		if (upParent != null) {
			sb.append(", up:").append(upParent.current);
		}
		sb.append("}");
		return sb.toString();
	}
}
