package com.galdalor.buildingblocks.multitenancy;

/**
 * A tenant of the application, known by its identifier.
 */
public class Tenant {

    private final String id;

    public Tenant(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Tenant[" + id + "]";
    }
}
