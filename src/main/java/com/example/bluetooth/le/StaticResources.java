package com.example.bluetooth.le;

/**
 * UUIDs of the HM-10 module's serial link and the texts that navi broadcasts as the result of
 * service discovery.
 */
public class StaticResources {
    // The HM-10's serial characteristic: commands are written to it and its notifications carry
    // the module's text.
    public static final String HM10_SERIAL_DATA = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIGURATION_DESCRIPTOR = "00002902-0000-1000-8000-00805f9b34fb";

    public static final String SERVICES_DISCOVERY_CHARACTERISTIC_SUCCESS = "Serial link ready";
    public static final String SERVICES_DISCOVERY_CHARACTERISTIC_FAILURE = "Serial characteristic not found";
    public static final String SERVICES_DISCOVERY_GENERAL_FAILURE = "Could not discover the module's services";
}
