package com.dalteria.ppm.model;

import java.io.Serializable;

/** A departure from a stop, as the server sends it. */
public class Transport implements Serializable {
    private String line;
    private String destination;
    private String time;

    public String getLine() {
        return line;
    }

    public String getDestination() {
        return destination;
    }

    public String getTime() {
        return time;
    }
}
