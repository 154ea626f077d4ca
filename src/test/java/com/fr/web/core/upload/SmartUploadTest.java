package com.fr.web.core.upload;

import static org.junit.Assert.assertEquals;

import com.fr.web.WebDoubles;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class SmartUploadTest {

    private static HttpServletRequest multipartRequest(String contentType, byte[] body) {
        return WebDoubles.request(null, new String[0], body, contentType);
    }

    /** Only parts with a file name are files; the name loses its client folders, the content its CRLF. */
    @Test
    public void readsFilesOfMultipartBody() throws Exception {
        String body = "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"note\"\r\n\r\n"
                + "hello\r\n"
                + "--XyZ\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"C:\\pics\\a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n"
                + "PNG\r\ndata\r\n"
                + "--XyZ--\r\n";
        SmartUpload upload = new SmartUpload();
        upload.initialize(null, multipartRequest("multipart/form-data; boundary=XyZ", body.getBytes("ISO-8859-1")), null);
        upload.upload();

        SmartFiles files = upload.getFiles();
        assertEquals(1, files.getCount());
        assertEquals("a.png", files.getFile(0).getFileName());
        assertEquals("image/png", files.getFile(0).getContentType());
        assertEquals("PNG\r\ndata", new String(files.getFile(0).getBytes(), "ISO-8859-1"));
    }
}
