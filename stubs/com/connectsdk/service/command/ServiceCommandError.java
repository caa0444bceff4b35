/*
 * Stand-in for the Connect SDK class com.connectsdk.service.command.ServiceCommandError: why a command
 * failed (a code and a message). This is a stand-in, not the real library.
 */
package com.connectsdk.service.command;

public class ServiceCommandError extends Exception {
    private final int code;

    public ServiceCommandError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
