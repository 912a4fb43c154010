// Stand-in for the maker's bundle manager (xray) XRayBiz: one business bundle of a project and
// its current mode.
package com.lorvonix.xray.model;

public class XRayBiz {
    private final String projectName;
    private final String bizName;
    private final XRayMode currentMode;

    public XRayBiz(String projectName, String bizName, XRayMode currentMode) {
        this.projectName = projectName;
        this.bizName = bizName;
        this.currentMode = currentMode;
    }

    public boolean valid() {
        return projectName != null && bizName != null && currentMode != null;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getBizName() {
        return bizName;
    }

    public XRayMode getCurrentMode() {
        return currentMode;
    }

    public String getCurrentModeName() {
        return currentMode == null ? null : currentMode.getName();
    }
}
