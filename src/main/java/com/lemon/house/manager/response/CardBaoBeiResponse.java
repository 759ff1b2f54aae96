/*
 * Carries one CardBaoBeiEntity in data and a list of them in datas, on top of the inherited
 * BaseResponse fields.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.CardBaoBeiEntity;

import java.util.List;

public class CardBaoBeiResponse extends BaseResponse{
    public CardBaoBeiEntity data;
    public List<CardBaoBeiEntity> datas;
}
