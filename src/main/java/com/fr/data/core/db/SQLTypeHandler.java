/*
 * Strategy for binding one Java value to a prepared statement parameter.
 */
package com.fr.data.core.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL类型处理接口，设置值、获取值
 *
 */
public interface SQLTypeHandler {

	void setValue(PreparedStatement pst, int index, Object value) throws SQLException;

}
