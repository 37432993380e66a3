/*
 * Gson mapping of a single emergency-contact reply, with a success flag, an error code and the
 * contact object.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

/**
 * An added or updated emergency contact.
 */
public class EmergencyContactResponse {
    @SerializedName("success")
    private boolean success;
    @SerializedName("error_code")
    private int errorCode;
    /**
     * One object, not a list as in the all-contacts reply; null when the key is missing.
     */
    @SerializedName("emergency_contact_data")
    private EmergencyContact emergencyContactData;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public EmergencyContact getEmergencyContactData() {
        return emergencyContactData;
    }
}
