/*
 * Holds one POLE row: a stop's code, name and coordinates. It is Serializable so
 * PoleDetailActivity can receive it as an intent extra.
 */
package com.dalteria.ppm.dao;

import java.io.Serializable;

/** Entity mapped to table "POLE": a bus stop. */
public class Pole implements Serializable {

    /**
     * Null before insert. DatabaseManager's raw inserts leave _id to SQLite.
     */
    private Long id;
    private String code;
    private String name;
    /**
     * Primitive doubles match the NOT NULL columns, so a coordinate can never be null.
     */
    private double latitude;
    private double longitude;

    public Pole(Long id, String code, String name, double latitude, double longitude) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
