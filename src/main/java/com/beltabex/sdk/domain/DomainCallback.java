/*
 * Receiver for a DomainCall outcome. DomainCallImpl invokes one of these methods for each response
 * or failure it receives.
 */
package com.beltabex.sdk.domain;

import java.io.IOException;

import retrofit2.Response;

public interface DomainCallback<T> {

    void onSuccess(Response<T> response);

    void onUnauthorized(Response<?> response);

    void onNetworkError(IOException ior);

    void onClientError(Response<?> response);

    void onServerError(Response<?> response);

    void onError(Throwable t);

}
