/*
 * Stand-in for the Connect SDK class com.connectsdk.core.AppInfo: an app on a TV device (id and
 * name). This is a stand-in, not the real library.
 */
package com.connectsdk.core;

public class AppInfo {
    private String id;
    private String name;

    public AppInfo() {
    }

    public AppInfo(String id) {
        this.id = id;
    }

    public AppInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && id != null && id.equals(((AppInfo) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "AppInfo{" + id + ", " + name + "}";
    }
}
