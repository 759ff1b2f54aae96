/*
 * Generic envelope for a decoded response that carries a payload of type T, a numeric status and
 * an info message.
 */
package com.beltabex.sdk.domain.pojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class Result<T> {

    private T data;
    private int status;
    private String info;

    /**
     * A missing status property decodes as 0, since the parameter is a primitive int.
     */
    @JsonCreator
    public Result(@JsonProperty("data") T data,
                  @JsonProperty("status") int status,
                  @JsonProperty("info") String info) {
        this.data = data;
        this.status = status;
        this.info = info;
    }

    public T getData() {
        return data;
    }

    public String getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }
}
