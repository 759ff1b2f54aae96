/*
 * Wraps a list of SuccessorEntity records, successors, on top of the inherited BaseResponse
 * fields.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.SuccessorEntity;

import java.util.List;

/**
 * 说明: 交接账号
 *
 */

public class SuccessorResponse extends BaseResponse {
    public List<SuccessorEntity> successors;
}
