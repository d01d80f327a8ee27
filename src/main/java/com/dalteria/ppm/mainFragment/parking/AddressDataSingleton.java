package com.dalteria.ppm.mainFragment.parking;

/** The parking flow's address data, kept until a new flow starts. */
public class AddressDataSingleton {
    private static AddressDataSingleton instance;

    public static synchronized AddressDataSingleton getInstance() {
        if (instance == null) {
            instance = new AddressDataSingleton();
        }
        return instance;
    }

    public static synchronized void deleteInstance() {
        instance = null;
    }
}
