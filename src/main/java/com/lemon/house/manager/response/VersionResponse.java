/*
 * Holds VersionEntity records; AboutActivity reads only the first element of datas when it checks
 * for an update.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.VersionEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 说明: 版本管理
 *
 */

public class VersionResponse extends BaseResponse implements Serializable {
    public List<VersionEntity> datas;
    public VersionEntity data;
}
