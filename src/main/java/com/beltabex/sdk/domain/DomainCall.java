/*
 * Asynchronous request handle that reports its outcome through a DomainCallback.
 */
package com.beltabex.sdk.domain;

public interface DomainCall<T> {

    void enqueue(DomainCallback<T> cb);

}
