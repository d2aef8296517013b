/*
 * Sends a multipart/form-data POST and reads the whole reply as one UTF-8 string. The calls must
 * come in order. connectForMultipart opens the connection and its output stream, and addFormPart
 * and addFilePart write parts to that stream. finishMultipart writes the closing boundary and
 * closes the stream, then getResponse reads the answer and disconnects. Calling an add method
 * before connectForMultipart fails, because os is still null.
 */
package draveza.io.unity_service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A multipart/form-data POST over HttpURLConnection; without connectForMultipart, getResponse is a
 * plain GET.
 */
public class HttpClient {
    private static final String CRLF = "\r\n";

    private final String url;
    /**
     * The boundary is fixed per instance as "----draveza" followed by the current millisecond
     * count. It must not appear inside any part's content.
     */
    private final String boundary = "----draveza" + System.currentTimeMillis();
    private HttpURLConnection con;
    private OutputStream os;

    public HttpClient(String url) {
        this.url = url;
    }

    public void connectForMultipart() throws Exception {
        con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        con.connect();
        os = con.getOutputStream();
    }

    public void addFormPart(String paramName, String value) throws Exception {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + paramName + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + value + CRLF);
    }

    public void addFilePart(String paramName, String fileName, byte[] data) throws Exception {
        write("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF);
        os.write(data);
        write(CRLF);
    }

    public void finishMultipart() throws Exception {
        write("--" + boundary + "--" + CRLF);
        os.close();
    }

    public String getResponse() throws Exception {
        // Without connectForMultipart, a fresh connection is opened here, and it defaults to GET.
        if (con == null) {
            con = (HttpURLConnection) new URL(url).openConnection();
        }
        InputStream is = con.getInputStream();
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = is.read(chunk)) != -1) {
            response.write(chunk, 0, count);
        }
        is.close();
        con.disconnect();
        // The bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
        // across two 4096-byte reads still decodes correctly.
        return response.toString("UTF-8");
    }

    private void write(String text) throws Exception {
        os.write(text.getBytes(StandardCharsets.UTF_8));
    }
}
