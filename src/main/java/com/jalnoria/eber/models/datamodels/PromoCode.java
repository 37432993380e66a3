/*
 * Holds one promo code record that Gson maps from JSON. Every field is marked @Expose, so it is
 * still kept when Gson is built with excludeFieldsWithoutExposeAnnotation. The fields are plain
 * storage behind getters and setters, with no checks or derived values. Apart from codeValue, the
 * numeric fields use the boxed Integer type, so a key that is missing or null in the JSON leaves
 * them null, and unboxing one into an int throws NullPointerException.
 */
package com.jalnoria.eber.models.datamodels;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PromoCode {

    @Expose
    @SerializedName("code_type")
    private Integer codeType;
    @Expose
    @SerializedName("_id")
    private String id;
    @Expose
    @SerializedName("completed_trips_value")
    private Integer completedTripsValue;
    /**
     * Expiry and start date are kept as raw strings, and nothing here parses or compares them, so
     * this class cannot tell whether a code has expired.
     */
    @Expose
    @SerializedName("code_expiry")
    private String codeExpiry;
    /**
     * Named v after the JSON key __v, and used only through its getter and setter in this class.
     */
    @Expose
    @SerializedName("__v")
    private Integer v;
    @Expose
    @SerializedName("countryid")
    private String countryid;
    /**
     * Primitive, unlike the Integer fields around it, so it can never be null, and an absent
     * code_value reads as 0.0.
     */
    @Expose
    @SerializedName("code_value")
    private double codeValue;
    @Expose
    @SerializedName("state")
    private Integer state;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("completed_trips_type")
    private Integer completedTripsType;
    @Expose
    @SerializedName("start_date")
    private String startDate;
    /**
     * A list of city id strings, or null when the key is absent. The getter returns this same list
     * instance, so changes made through it alter this object.
     */
    @Expose
    @SerializedName("cityid")
    private List<String> cityid;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("promocode")
    private String promocode;
    @Expose
    @SerializedName("user_used_promo")
    private Integer userUsedPromo;
    @Expose
    @SerializedName("code_uses")
    private Integer codeUses;

    public List<String> getCityid() {
        return cityid;
    }

    public String getCodeExpiry() {
        return codeExpiry;
    }

    public Integer getCodeType() {
        return codeType;
    }

    public Integer getCodeUses() {
        return codeUses;
    }

    public double getCodeValue() {
        return codeValue;
    }

    public Integer getCompletedTripsType() {
        return completedTripsType;
    }

    public Integer getCompletedTripsValue() {
        return completedTripsValue;
    }

    public String getCountryid() {
        return countryid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getPromocode() {
        return promocode;
    }

    public String getStartDate() {
        return startDate;
    }

    public Integer getState() {
        return state;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public Integer getUserUsedPromo() {
        return userUsedPromo;
    }

    public Integer getV() {
        return v;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes to the caller's list show
     * through getCityid.
     */
    public void setCityid(List<String> cityid) {
        this.cityid = cityid;
    }

    public void setCodeExpiry(String codeExpiry) {
        this.codeExpiry = codeExpiry;
    }

    public void setCodeType(Integer codeType) {
        this.codeType = codeType;
    }

    public void setCodeUses(Integer codeUses) {
        this.codeUses = codeUses;
    }

    public void setCodeValue(double codeValue) {
        this.codeValue = codeValue;
    }

    public void setCompletedTripsType(Integer completedTripsType) {
        this.completedTripsType = completedTripsType;
    }

    public void setCompletedTripsValue(Integer completedTripsValue) {
        this.completedTripsValue = completedTripsValue;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserUsedPromo(Integer userUsedPromo) {
        this.userUsedPromo = userUsedPromo;
    }

    public void setV(Integer v) {
        this.v = v;
    }
}
