/*
 * Result callback for HttpEngine: the body on success, or the status code ("-1" for exceptions)
 * and message on failure.
 */
package com.turam.base.http;

public interface HttpCallBack<T> {
    void success(T t);

    void fail(String code, String msg);
}
