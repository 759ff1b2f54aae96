package com.beltabex.sdk.domain;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

/**
 * Holder for the Retrofit call adapter factory that DomainClient registers.
 */
public final class DomainCallAdapters {

    /**
     * A CallAdapter factory that produces DomainCall instances instead of Call when using Retrofit
     */
    public static class DomainCallAdapterFactory extends CallAdapter.Factory {
        /**
         * Retrofit asks every registered factory in turn; returning null passes the method on to
         * the next one.
         */
        @Override
        public CallAdapter<DomainCall<?>> get(Type type, Annotation[] annotations, Retrofit retrofit) {
            // raw type of the declared return type
            Class<?> rawType = getRawType(type);
            if (rawType != DomainCall.class) {
                // not a DomainCall, leave it to other factories
                return null;
            } else {
                // generic parameter type is at index 0
                if (type instanceof ParameterizedType) {
                    // take the generic type of the return object
                    final Type bodyType = getParameterUpperBound(0, (ParameterizedType) type);

                    // responseType tells the converter what to decode the body into, e.g. ResponseBody for
                    // DomainCall<ResponseBody>.
                    return new CallAdapter<DomainCall<?>>() {

                        @Override
                        public Type responseType() {
                            return bodyType;
                        }

                        @Override
                        public <R> DomainCall<R> adapt(Call<R> call) {
                            // Only wraps the call; no request is sent until enqueue is called.
                            return new DomainCallImpl<>(call);
                        }
                    };
                } else {
                    // A raw DomainCall gives no body type, so the service method is rejected when
                    // Retrofit builds its adapter.
                    throw new IllegalStateException(
                            "DomainCall must have generic type (e.g., DomainCall<ResponseBody>)");
                }
            }
        }
    }
}
