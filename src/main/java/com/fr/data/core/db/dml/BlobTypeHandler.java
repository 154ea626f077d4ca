/*
 * Binds a value to a BLOB parameter as a byte stream of known length: byte arrays are used as is,
 * uploaded images give their bytes, buffered images are PNG-encoded, and other values become the
 * bytes of their text; null is bound as SQL NULL of BLOB type.
 */
package com.fr.data.core.db.dml;

import com.fr.base.FRContext;
import com.fr.data.core.db.SQLTypeHandler;
import com.fr.report.core.UploadedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.logging.Level;

import javax.imageio.ImageIO;

public class BlobTypeHandler implements SQLTypeHandler {
    public void setValue(PreparedStatement stmt, int index, Object obj) throws SQLException {
        if (null != obj) {
            byte[] buf = new byte[0];
            if (obj instanceof byte[]) {
                buf = (byte[]) obj;
            } else if (obj instanceof UploadedImage) {
                buf = ((UploadedImage) obj).getBytes();
            } else if (obj instanceof BufferedImage) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                try {
                    // If no PNG writer accepts the image or writing fails, buf stays the empty
                    // array and a zero-length stream is bound.
                    if (ImageIO.write((BufferedImage) obj, "png", byteArrayOutputStream)) {
                        buf = byteArrayOutputStream.toByteArray();
                        byteArrayOutputStream.close();
                    }
                } catch (IOException e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
            } else {
                // getBytes uses the platform default charset, e.g. the Integer 42 gives the bytes
                // of the text 42.
                buf = (new StringBuffer().append("").append(obj).toString()).getBytes();
            }
            stmt.setBinaryStream(index, new ByteArrayInputStream(buf), buf.length);
        } else {
            stmt.setNull(index, Types.BLOB);
        }
    }
}
