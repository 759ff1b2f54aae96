/*
 * Adds two CaiWuListEntity lists, managerList and appList, a CaiWuTotalEntity in total and a
 * fileUrl string to BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.CaiWuListEntity;
import com.lemon.house.manager.entity.CaiWuTotalEntity;

import java.util.List;

public class Hotel_CaiWuResponse extends BaseResponse{
    public List<CaiWuListEntity> managerList;
    public List<CaiWuListEntity> appList;
    public CaiWuTotalEntity total;
    public String fileUrl;
}
