/*
 * Adds two double fields, app and manager, a BaoBiaoEntity in baobiao, two Hotel_BaoBei_Entity
 * lists (managerList and appList) and a fileUrl string to BaseResponse.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.BaoBiaoEntity;
import com.lemon.house.manager.entity.Hotel_BaoBei_Entity;

import java.util.List;

public class Hotel_BaoBiaoResponse extends BaseResponse{
    public double app;
    public double manager;
    public BaoBiaoEntity baobiao;
    public List<Hotel_BaoBei_Entity> managerList;
    public List<Hotel_BaoBei_Entity> appList;
    public String fileUrl;
}
