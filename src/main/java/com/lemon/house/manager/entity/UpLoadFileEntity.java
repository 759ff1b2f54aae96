package com.lemon.house.manager.entity;

/**
 * Unlike most entities here, this class is not Serializable, so Java serialization of it fails.
 */
public class UpLoadFileEntity {

    public long id;
    public String bigUrl;//大图
    public String smallUrl;//小图
    public int typeId;//图片类型
    public int uploaderId;//上传人的ID
    public String targetId;//状态
    public String targetType;//发布房间的类型
}
