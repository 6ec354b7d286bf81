/*
 * Carries an error's name, human-readable description and numeric code, built directly or read
 * from a JSON error object. fromJson needs all three keys, "error", "error_description" and
 * "error_code", and returns null, after logging, if any is missing or mistyped.
 */
package com.my.target.publisher.model;

import com.my.target.publisher.Logger;

import org.json.JSONObject;

public class BaseError {
    /**
     * The name doubles as the description, so toString shows the same text twice.
     */
    public BaseError(String name, int errorCode) {
        this(name, name, errorCode);
    }

    public BaseError(String name, String description, int errorCode) {
        this.name = name;
        this.description = description;
        this.errorCode = errorCode;
    }

    public static BaseError fromJson(JSONObject json) {
        try {
            String error = json.getString("error");
            String errorDescription = json.getString("error_description");
            int errorCode = json.getInt("error_code");

            return new BaseError(error, errorDescription, errorCode);
        } catch (Exception e) {
            Logger.error("BaseError: " + "Exception occurred while creating model from JSON. Message: " + e.toString());
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints errorCode between name and description, not in field order.
        return "BaseError{" +
                "name='" + name + '\'' +
                ", errorCode=" + errorCode +
                ", description='" + description + '\'' +
                '}';
    }

    public final String name;
    public final String description;
    public final int errorCode;
}
