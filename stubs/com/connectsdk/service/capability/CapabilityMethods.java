/*
 * Stand-in for the Connect SDK interface com.connectsdk.service.capability.CapabilityMethods: the
 * base of the capability interfaces, with the priority a service gives a capability. This is a
 * stand-in, not the real library.
 */
package com.connectsdk.service.capability;

public interface CapabilityMethods {
    enum CapabilityPriorityLevel {
        NOT_SUPPORTED,
        VERY_LOW,
        LOW,
        NORMAL,
        HIGH,
        VERY_HIGH
    }
}
