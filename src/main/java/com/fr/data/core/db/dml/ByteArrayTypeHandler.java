/*
 * Binds a value as a byte array with setBytes, converting it as the BLOB handler does: byte arrays
 * as is, uploaded images by their bytes, buffered images as PNG, and anything else as the bytes of
 * its text.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class ByteArrayTypeHandler implements SQLTypeHandler {

    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        byte[] buf = new byte[0];
        if (obj instanceof byte[]) {
            buf = (byte[]) obj;
        } else if (obj instanceof UploadedImage) {
            buf = ((UploadedImage) obj).getBytes();
        } else if (obj instanceof BufferedImage) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                if (ImageIO.write((BufferedImage) obj, "png", byteArrayOutputStream)) {
                    buf = byteArrayOutputStream.toByteArray();
                    byteArrayOutputStream.close();
                }
            } catch (IOException e) {
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        } else {
            // A null obj also lands here and is written as the bytes of the text null, since
            // append(Object) renders null that way; getBytes uses the platform default charset.
            buf = (new StringBuffer().append("")
                    .append(obj).toString()).getBytes();
        }
        stmt.setBytes(index, buf);
    }
}
