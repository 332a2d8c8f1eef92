/*
 * Lists four authentication outcomes, each with a fixed text label.
 */
package com.galdalor.buildingblocks.backend.security.auth;

public enum AuthLevel {

    APPROVED("bb-auth-approved"),
    REJECTED("bb-auth-rejected"),
    STEP_UP("bb-auth-stepup"),
    RE_AUTH("bb-auth-reauth");

    private final String text;

    AuthLevel(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the label, so STEP_UP prints as bb-auth-stepup rather than its constant name.
        return this.text;
    }
}
