package com.dalteria.ppm.DTO;

import com.dalteria.ppm.model.Transport;

import java.util.List;

/** The next departures of a stop: {"data": [...]}. */
public class NextTransportResponse {
    private List<Transport> data;

    public List<Transport> getData() {
        return data;
    }
}
