/*
 * Holds one QR code record decoded by Jackson. The JSON names qrcodeString, logoUrl,
 * communityName, buildName, floorName, roomName and commercialUrl map onto shorter fields. Every
 * field also has a setter, so the object stays mutable after decoding.
 */
package com.beltabex.sdk.domain.pojo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class QRCode {

    /**
     * Receives the JSON qrcodeString value.
     */
    private String data;
    private String logo;
    private String community;
    private String build;
    private String floor;
    private String room;
    private String commercial;

    /**
     * Jackson calls this constructor with each property matched by JSON name, and a property
     * absent from the JSON arrives as null.
     */
    @JsonCreator
    public QRCode(@JsonProperty("qrcodeString") String data,
                  @JsonProperty("logoUrl") String logo,
                  @JsonProperty("communityName") String community,
                  @JsonProperty("buildName") String build,
                  @JsonProperty("floorName") String floor,
                  @JsonProperty("roomName") String room,
                  @JsonProperty("commercialUrl") String commercial) {
        this.data = data;
        this.logo = logo;
        this.community = community;
        this.build = build;
        this.floor = floor;
        this.room = room;
        this.commercial = commercial;

    }

    /**
     * Joins community, building, floor and room with single spaces and leaves a trailing space.
     * String concatenation renders a null part as the word null, so A, 1, 2 and null give "A 1 2
     * null ".
     */
    public String getAddress() {
        return getCommunity() + " " + getBuild() + " " + getFloor() + " " + getRoom() + " ";
    }

    public String getBuild() {
        return build;
    }

    public String getCommercial() {
        return commercial;
    }

    public String getCommunity() {
        return community;
    }

    public String getData() {
        return data;
    }

    public String getFloor() {
        return floor;
    }

    public String getLogo() {
        return logo;
    }

    public String getRoom() {
        return room;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public void setCommercial(String commercial) {
        this.commercial = commercial;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setRoom(String room) {
        this.room = room;
    }
}
