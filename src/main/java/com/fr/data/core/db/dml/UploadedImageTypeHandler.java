/*
 * Binds an UploadedImage parameter at index i as the byte array from its getBytes; other types
 * throw ClassCastException.
 */
package com.fr.data.core.db.dml;

import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * 用于SQL语句的赋值处理的类
 */
public class UploadedImageTypeHandler implements SQLTypeHandler {
    @Override
    public void setValue(PreparedStatement ps, int i, Object parameter) throws SQLException {
        UploadedImage image = (UploadedImage) parameter;
        ps.setBytes(i, image.getBytes());
    }
}
