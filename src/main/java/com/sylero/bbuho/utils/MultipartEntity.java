package com.sylero.bbuho.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Description:上传头像的multipart请求体，分隔符AaB03x：token文本段 + 文件段
 */
public class MultipartEntity implements HttpEntity {

    private static final String BOUNDARY = "AaB03x";

    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    //token作为文本段，文件作为name字段的文件段
    public void addPart(String token, String name, String fileName, InputStream fin) {
        try {
            writeString("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"token\"\r\n\r\n"
                    + token + "\r\n");
            writeString("--" + BOUNDARY + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n");
            byte[] b = new byte[4096];
            for (int n; (n = fin.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            writeString("\r\n--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeString(String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public long getContentLength() {
        return out.size();
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        outstream.write(out.toByteArray());
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public void consumeContent() {
    }
}
