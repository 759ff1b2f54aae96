/*
 * Adds a single list of ProblemOrderEntity rows, datas, to the inherited BaseResponse fields.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.ProblemOrderEntity;

import java.util.List;

public class ProblemOrderResponse extends BaseResponse{
    public List<ProblemOrderEntity> datas;
}
