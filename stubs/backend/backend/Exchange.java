// Backend stand-in (not the product's code): one HTTP/1.1 request and its answer over a TLS socket.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/**
 * Reads one request (request line, header fields, a Content-Length or chunked body) and writes one answer that
 * closes the connection. The JDK's own HTTP server rewrites header names (Set-cookie), which clients that look
 * header fields up by their exact name, as the app's login service does, do not find.
 */
class Exchange {

    private final Socket mSocket;
    private final String mMethod;
    private final URI mUri;
    private final Headers mRequestHeaders = new Headers();
    private final Headers mResponseHeaders = new Headers();
    private final byte[] mBody;

    Exchange(Socket socket) throws IOException {
        mSocket = socket;
        InputStream in = socket.getInputStream();
        String[] requestLine = line(in).split(" ");
        mMethod = requestLine[0];
        mUri = URI.create(requestLine[1]);
        for (String header; !(header = line(in)).isEmpty(); ) {
            int colon = header.indexOf(':');
            mRequestHeaders.add(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(mRequestHeaders.first("Transfer-Encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in)) {
                copy(in, body, size);
            }
            line(in);
        } else if (mRequestHeaders.first("Content-Length") != null) {
            copy(in, body, Integer.parseInt(mRequestHeaders.first("Content-Length")));
        }
        mBody = body.toByteArray();
    }

    String getRequestMethod() {
        return mMethod;
    }

    URI getRequestURI() {
        return mUri;
    }

    Headers getRequestHeaders() {
        return mRequestHeaders;
    }

    String body() {
        return new String(mBody, StandardCharsets.UTF_8);
    }

    Headers getResponseHeaders() {
        return mResponseHeaders;
    }

    /** Sends the status, the header fields and the body, then closes the connection. */
    void send(int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        mResponseHeaders.set("Content-Type", type);
        mResponseHeaders.set("Content-Length", String.valueOf(bytes.length));
        mResponseHeaders.set("Connection", "close");
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
        mResponseHeaders.write(head);
        head.append("\r\n");
        OutputStream out = mSocket.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
        mSocket.close();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 404: return "Not Found";
            default: return "Server Error";
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c; (c = in.read()) != -1 && c != '\n'; ) {
            if (c != '\r') {
                s.append((char) c);
            }
        }
        return s.toString();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buf = new byte[4096];
        while (count > 0) {
            int n = in.read(buf, 0, Math.min(buf.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buf, 0, n);
            count -= n;
        }
    }
}
