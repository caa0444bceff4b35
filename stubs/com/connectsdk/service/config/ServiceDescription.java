/*
 * Stand-in for the Connect SDK class com.connectsdk.service.config.ServiceDescription: how a device
 * service was found (service id such as "Roku", address, port, name). This is a stand-in, not the
 * real library.
 */
package com.connectsdk.service.config;

public class ServiceDescription {
    private String serviceID;
    private String ipAddress;
    private int port;
    private String friendlyName;

    public ServiceDescription(String serviceID, String ipAddress, int port, String friendlyName) {
        this.serviceID = serviceID;
        this.ipAddress = ipAddress;
        this.port = port;
        this.friendlyName = friendlyName;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
