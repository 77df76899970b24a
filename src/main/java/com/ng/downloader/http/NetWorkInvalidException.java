/*
 * Thrown by connect() when no network is available.
 */
package com.ng.downloader.http;

public class NetWorkInvalidException extends Exception {

    private static final long serialVersionUID = 1L;

}
