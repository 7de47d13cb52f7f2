/*
 * Grants a permission only when the subclass-supplied set for the current user contains the
 * requested code.
 */
package com.zaltedex.common.permission;

import java.util.Set;

public abstract class PermissionToolBase
{
    /**
     * 判断当前用户是否拥有某个权限。
     * 
     * @param permission 权限标识。
     * @return 是否允许该操作。true：允许；false：不允许。
     */
    public boolean hasPermission(String permission)
    {
        Set<String> permissionSet = getCurrentUserPermission();
        
        // A null set is treated as having no permissions, so the check denies instead of throwing.
        if (permissionSet != null)
        {
            return permissionSet.contains(permission);
        }
        
        return false;
    }
    
    /**
     * 获取权限集合
     * 
     * @return 权限集合
     */
    protected abstract Set<String> getCurrentUserPermission();

}
