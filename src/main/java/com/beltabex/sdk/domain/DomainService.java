/*
 * Declares four form-encoded POST endpoints. Each takes a version field and an encrypted data
 * field and returns the raw response body as a DomainCall.
 */
package com.beltabex.sdk.domain;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DomainService {

    @FormUrlEncoded
    @POST("/Mobile/Qrcode/create")
    DomainCall<ResponseBody> createQrCode(@Field("version") String version,
                                              @Field("data") String data);

    /**
     * Used by both the room-level and the building-level cancel methods of DomainClient.
     */
    @FormUrlEncoded
    @POST("/Mobile/Qrcode/cancelByRoom")
    DomainCall<ResponseBody> cancelByRoom(@Field("version") String version,
                                                @Field("data") String data);

    @FormUrlEncoded
    @POST("/Mobile/Qrcode/getById")
    DomainCall<ResponseBody> getById(@Field("version") String version,
                                           @Field("data") String data);

    /**
     * Used by both the room-level and the building-level lookups in DomainClient.
     */
    @FormUrlEncoded
    @POST("/Mobile/Qrcode/getByRoom")
    DomainCall<ResponseBody> getByRoom(@Field("version") String version,
                                             @Field("data") String data);

}
