/*
 * One entry of the settings list; groupIndex is its position, and selectSettingItem picks the
 * action by position, not by name.
 */
package com.github.tvbox.osc.bean;

public class LiveSettingGroup {
    private final int groupIndex;
    private final String groupName;

    public LiveSettingGroup(int groupIndex, String groupName) {
        this.groupIndex = groupIndex;
        this.groupName = groupName;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public String getGroupName() {
        return groupName;
    }
}
