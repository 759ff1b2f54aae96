/*
 * Carries one MessageEntity in data and a list of them in datas, extending BaseResponse and
 * Serializable.
 */
package com.lemon.house.manager.response;

import com.lemon.house.manager.entity.MessageEntity;

import java.io.Serializable;
import java.util.List;

public class MessageResponse extends BaseResponse implements Serializable{
    public MessageEntity data;
    public List<MessageEntity> datas;
}
