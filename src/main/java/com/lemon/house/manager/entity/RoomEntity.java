/*
 * Describes one room as shown to users: listing text, hotel and location, prices, images, per-room
 * goods and booked stay times, plus the fields needed to open its lock. All fields are public and
 * mutable. The accessor pairs below cover only part of them and read and write the same storage
 * without checks. Nothing links the values, so keeping price, oldPrice or the lock fields
 * consistent is left to callers. It is Serializable with no declared serialVersionUID, so Java
 * derives one from the class shape and any field change alters it.
 */
package com.lemon.house.manager.entity;

import java.io.Serializable;
import java.util.List;

public class RoomEntity implements Serializable {

    public int id;
    /**
     * id and _id are two independent ints; getId/setId and get_id/set_id each touch only their own
     * field.
     */
    public int _id;
    public String title;
    public String tag;
    public String des;
    public int type;
    public String roomNo;
    public String characteristicTags;
    public String characteristicOne;
    public String characteristicDesc;
    public String characteristicImg;

    public String hotelAddress;
    public String reminder;
    /**
     * Prices are doubles here, so amounts can carry fractions and pick up binary rounding when
     * summed.
     */
    public double price;
    public int clickNum;
    public int state;
    public String hotelName;
    public int hotelId;
    public String imgBig;
    public String imgSmall;
    public String geoCode;
    /**
     * Coordinates are strings; any conversion to numbers happens outside this class.
     */
    public String lon;
    public String lat;
    /**
     * Both lists start as null because no initializer is given, so callers must assign a list
     * before adding items.
     */
    public List<RoomCommodityEntity> roomCommodityEntities;//房间内商品
    public List<RoomInTimeEntity> roomInTimeEntities;//房间每天的入住时间
    public String detail;
    /**
     * A plain int; nothing restricts it to the listed codes.
     */
    public int orderType;//1为普通预订 3钟点房预订
    public String endHour;
    public String diss;//三级区县名称

    //房间头像
    public String roomHead;

    //是否收藏该钟点房
    public boolean isShouCang;

    /**
     * Serializing a room also writes the two lists and orderEntity, so every object they hold must
     * itself be Serializable or writing fails with NotSerializableException.
     */
    public OrderEntity orderEntity;//订单

    /**
     * midnightDay and midnightHour are plain ints with no accessors, zero until set.
     */
    public int midnightDay;
    public int midnightHour;

    //开锁需要的字段
    public String deviceLockAccount;
    /**
     * The lock location parts are separate strings with no accessors, so callers set them field by
     * field.
     */
    public String lockBuilding;
    public String lockColony;
    public String lockFloor;
    public String roomHeadPhone;
    public int checkNumber;
    public String defaultImage;
    public String bedType;
    public double oldPrice;



    /**
     * The accessors below read and write the public fields directly with no validation. Fields
     * without a pair, such as type, the lists and the lock fields, are reached only through direct
     * field access.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getCharacteristicOne() {
        return characteristicOne;
    }

    public void setCharacteristicOne(String characteristicOne) {
        this.characteristicOne = characteristicOne;
    }

    public String getRoomNo() {
        return roomNo;
    }

    public void setRoomNo(String roomNo) {
        this.roomNo = roomNo;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }


    public String getReminder() {
        return reminder;
    }

    public void setReminder(String reminder) {
        this.reminder = reminder;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getImgSmall() {
        return imgSmall;
    }

    public void setImgSmall(String imgSmall) {
        this.imgSmall = imgSmall;
    }

    public String getGeoCode() {
        return geoCode;
    }

    public void setGeoCode(String geoCode) {
        this.geoCode = geoCode;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getDiss() {
        return diss;
    }

    public void setDiss(String diss) {
        this.diss = diss;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImgBig() {
        return imgBig;
    }

    public void setImgBig(String imgBig) {
        this.imgBig = imgBig;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getCharacteristicTags() {
        return characteristicTags;
    }

    public void setCharacteristicTags(String characteristicTags) {
        this.characteristicTags = characteristicTags;
    }

    public String getCharacteristicDesc() {
        return characteristicDesc;
    }

    public void setCharacteristicDesc(String characteristicDesc) {
        this.characteristicDesc = characteristicDesc;
    }

    public String getCharacteristicImg() {
        return characteristicImg;
    }

    public void setCharacteristicImg(String characteristicImg) {
        this.characteristicImg = characteristicImg;
    }


    public int getHotelId() {
        return hotelId;
    }

    public void setHotelId(int hotelId) {
        this.hotelId = hotelId;
    }

    /**
     * oldPrice sits beside price with no rule relating them; setting one never changes the other.
     */
    public double getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(double oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getBedType() {
        return bedType;
    }

    public void setBedType(String bedType) {
        this.bedType = bedType;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }


    /**
     * checkNumber is a plain int, zero until set.
     */
    public int getCheckNumber() {
        return checkNumber;
    }

    public void setCheckNumber(int checkNumber) {
        this.checkNumber = checkNumber;
    }
}
