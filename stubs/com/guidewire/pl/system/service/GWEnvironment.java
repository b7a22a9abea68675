package com.guidewire.pl.system.service;

/**
 * Stand-in for the PolicyCenter server environment: its name is the system property "gw.env" (none when unset).
 */
public class GWEnvironment {

    public String getEnv() {
        return System.getProperty("gw.env");
    }
}
