/*
 * Holds one emergency contact record that Gson maps from JSON. It keeps the owner's user id, name,
 * phone, server id, and creation and update timestamps as strings, plus an int flag for always
 * sharing ride details. The fields are plain storage behind getters and setters, and toString
 * prints every field under its JSON key rather than its Java name.
 */
package com.jalnoria.eber.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class EmergencyContact {
    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("phone")
    private String phone;

    @SerializedName("name")
    private String name;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("_id")
    private String id;

    /**
     * Kept as an int rather than a boolean, so it holds whatever number the JSON carries, and
     * nothing here limits it to 0 or 1.
     */
    @SerializedName("is_always_share_ride_detail")
    private int isAlwaysShareRideDetail;

    public String getCreatedAt() {
        return createdAt;
    }

    public String getId() {
        return id;
    }

    public int getIsAlwaysShareRideDetail() {
        return isAlwaysShareRideDetail;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAlwaysShareRideDetail(int isAlwaysShareRideDetail) {
        this.isAlwaysShareRideDetail = isAlwaysShareRideDetail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Labels each value with its JSON key, so id appears as _id and isAlwaysShareRideDetail as
     * is_always_share_ride_detail. A null string prints as the word null inside the quotes.
     */
    @Override
    public String toString() {
        return
                "EmergencyContact{" +
                        "updated_at = '" + updatedAt + '\'' +
                        ",user_id = '" + userId + '\'' +
                        ",phone = '" + phone + '\'' +
                        ",name = '" + name + '\'' +
                        ",created_at = '" + createdAt + '\'' +
                        ",_id = '" + id + '\'' +
                        ",is_always_share_ride_detail = '" + isAlwaysShareRideDetail + '\'' +
                        "}";
    }
}
