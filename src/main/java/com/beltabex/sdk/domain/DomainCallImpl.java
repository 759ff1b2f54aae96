/*
 * Wraps a Retrofit Call and routes its asynchronous outcome to the matching DomainCallback method.
 * Transport failures are split by exception type, and completed responses are split by HTTP status
 * code.
 */
package com.beltabex.sdk.domain;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DomainCallImpl<T> implements DomainCall<T> {

    private final Call<T> call;

    DomainCallImpl(Call<T> call) {
        this.call = call;
    }

    /**
     * A Retrofit call can run only once, so a fresh clone is wrapped to allow retrying or
     * re-sending the same request.
     */
    public DomainCall<T> copy() {
        return new DomainCallImpl<>(this.call.clone());
    }

    @Override
    public void enqueue(final DomainCallback<T> callback) {
        this.call.enqueue(new Callback<T>() {
            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (t instanceof IOException) {
                    callback.onNetworkError((IOException) t);
                } else {
                    callback.onError(t);
                }
            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                int code = response.code();
                // Status 401 is checked before the general 4xx range so it reaches onUnauthorized
                // rather than onClientError. A 404 goes to onClientError, a 503 to onServerError,
                // and a 1xx or 3xx to onError.
                if (code >= 200 && code < 300) {
                    callback.onSuccess(response);
                } else if (code == 401) {
                    callback.onUnauthorized(response);
                } else if (code >= 400 && code < 500) {
                    callback.onClientError(response);
                } else if (code >= 500 && code < 600) {
                    callback.onServerError(response);
                } else {
                    callback.onError(new RuntimeException("Unexpected response " + response));
                }
            }
        });
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
