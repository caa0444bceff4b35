/*
 * Stand-in for the Connect SDK interface com.connectsdk.service.capability.Launcher: listing and
 * launching the apps of a device, and opening its app store at an app. This is a stand-in, not the
 * real library.
 */
package com.connectsdk.service.capability;

import com.connectsdk.core.AppInfo;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.List;

public interface Launcher extends CapabilityMethods {

    interface AppListListener extends ResponseListener<List<AppInfo>> {
    }

    interface AppLaunchListener extends ResponseListener<LaunchSession> {
    }

    Launcher getLauncher();

    CapabilityPriorityLevel getLauncherCapabilityLevel();

    void getAppList(AppListListener listener);

    void launchApp(String appId, AppLaunchListener listener);

    void launchAppStore(String appId, AppLaunchListener listener);
}
