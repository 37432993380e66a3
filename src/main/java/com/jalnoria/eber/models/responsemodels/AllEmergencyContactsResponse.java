/*
 * Gson data holder for an emergency-contacts reply; it maps each JSON key onto a field and exposes
 * it through a read-only getter.
 */
package com.jalnoria.eber.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.jalnoria.eber.models.datamodels.EmergencyContact;

import java.util.List;

/**
 * The user's emergency contacts.
 */
public class AllEmergencyContactsResponse {
    @SerializedName("success")
    private boolean success;
    /**
     * Left null when the reply has no emergency_contact_data key.
     */
    @SerializedName("emergency_contact_data")
    private List<EmergencyContact> emergencyContactData;

    public boolean isSuccess() {
        return success;
    }

    public List<EmergencyContact> getEmergencyContactData() {
        return emergencyContactData;
    }
}
