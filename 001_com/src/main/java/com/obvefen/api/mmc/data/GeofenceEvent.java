/*
 * Holds one geofence rule read by position from a JSONArray, plus a distance given by the caller
 * and a fresh random id. Indexes 0 to 5 hold latitude, longitude, radius, the entering flag, the
 * delay and a metadata object.
 */
package com.obvefen.api.mmc.data;

import com.obvefen.b.a_2;

import java.util.UUID;

import org.json.JSONArray;

public class GeofenceEvent {
    private String id;
    private String type;
    private double latitude;
    private double longitude;
    private double radius;
    private int entering;
    private int delay;
    private a_2 metaData;
    private float distance;

    public GeofenceEvent(String eventType, JSONArray eventData, float maxDistance) {
        // Each construction gets a new UUID, so two events built from the same array still have
        // different IDs.
        id = UUID.randomUUID().toString();

        type = eventType;
        // optDouble yields NaN and optInt yields 0 when an index is absent or not numeric.
        latitude = eventData.optDouble(0);
        longitude = eventData.optDouble(1);
        radius = eventData.optDouble(2);
        entering = eventData.optInt(3);
        delay = eventData.optInt(4);
        metaData = a_2.F(eventData.optJSONObject(5).toString());
        distance = maxDistance;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getRadius() {
        return radius;
    }

    public int getEntering() {
        return entering;
    }

    public int getDelay() {
        return delay;
    }

    public a_2 getMetaData() {
        return metaData;
    }

    public float getDistance() {
        return distance;
    }
}
