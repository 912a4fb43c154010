// Stand-in for the maker's permission library PermissionItem: a permission with the tip shown for it.
package com.lorvonix.lib.permission;

public class PermissionItem {
    public final String permission;
    public final String tips;

    public PermissionItem(String permission, String tips) {
        this.permission = permission;
        this.tips = tips;
    }
}
