/*
 * Builds default connections and starts each one on a new thread.
 */
package com.ng.downloader.http;

public class HttpConnectionManager {

    public HttpConnection createDefaultHttpConnection(HttpRequest req,
                                                      DefaultHttpConnectionListener listener) {
        return new DefaultHttpConnection(req, listener);
    }

    public void startConnection(HttpConnection conn) {
        // The thread takes the connection's name; its run() executes the whole request.
        Thread thread = new Thread(conn,conn.getName());
        thread.start();
    }

}
