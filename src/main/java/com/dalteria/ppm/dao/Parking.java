/*
 * Holds one PARKING row: an id, an address, and the start and end of the span, which ParkingDao
 * stores as epoch milliseconds.
 */
package com.dalteria.ppm.dao;

import java.util.Date;

/** Entity mapped to table "PARKING": a parking with its address and time span. */
public class Parking {

    /**
     * Null until the row is inserted. ParkingDao then sets it to the new row id.
     */
    private Long id;
    private String address;
    private Date start;
    private Date end;

    public Parking(Long id, String address, Date start, Date end) {
        this.id = id;
        this.address = address;
        this.start = start;
        this.end = end;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
