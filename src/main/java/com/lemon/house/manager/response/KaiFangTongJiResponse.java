/*
 * Adds one list of KaiFangTongJiEntity rows, appList, to the inherited BaseResponse fields.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.KaiFangTongJiEntity;

import java.util.List;

public class KaiFangTongJiResponse extends BaseResponse{

    public List<KaiFangTongJiEntity> appList;
}
