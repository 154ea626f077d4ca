package com.fr.web.core.upload;

import com.fr.base.FRContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the files of a multipart/form-data request (RFC 2388). Parts without a file name
 * (plain form fields) are skipped.
 */
public class SmartUpload {

    private HttpServletRequest request;
    private SmartFiles files = new SmartFiles();

    public void initialize(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
    }

    /**
     * Reads the request body and collects its files.
     */
    public void upload() throws IOException {
        String contentType = request.getContentType();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length());
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }

        byte[] body = readAll(request.getInputStream());
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length;
            // "--" after the delimiter closes the body
            if (headerStart + 1 < body.length && body[headerStart] == '-' && body[headerStart + 1] == '-') {
                break;
            }
            headerStart += 2; // CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headerStart);
            if (headerEnd < 0) {
                break;
            }
            int next = indexOf(body, ("\r\n--" + boundary).getBytes("ISO-8859-1"), headerEnd + 4);
            if (next < 0) {
                break;
            }
            // read in the server charset: callers turn file names back through it
            String header = new String(body, headerStart, headerEnd - headerStart, FRContext.getConfigManager().getServerCharset());
            String fileName = headerValue(header, "filename=\"", "\"");
            if (fileName != null && fileName.length() > 0) {
                // browsers may send the full client path
                fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
                String type = headerValue(header, "Content-Type:", "\r\n");
                byte[] content = new byte[next - headerEnd - 4];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                files.addFile(new SmartFile(fileName, type == null ? "application/octet-stream" : type.trim(), content));
            }
            start = next + 2;
        }
    }

    public SmartFiles getFiles() {
        return files;
    }

    private static String headerValue(String header, String key, String end) {
        int i = header.toLowerCase().indexOf(key.toLowerCase());
        if (i < 0) {
            return null;
        }
        i += key.length();
        int j = header.indexOf(end, i);
        return header.substring(i, j < 0 ? header.length() : j);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from, last = data.length - pattern.length; i <= last; i++) {
            int k = 0;
            while (k < pattern.length && data[i + k] == pattern[k]) {
                k++;
            }
            if (k == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
