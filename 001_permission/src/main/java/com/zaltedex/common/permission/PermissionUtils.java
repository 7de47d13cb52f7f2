/*
 * Builds a permission tree once, at class initialization, by reading permissions.xml from the
 * classpath with XStream, then walks it to give every node its depth, position path and parent
 * link. The list sits in a static field that the getter returns and the setter replaces, and it
 * stays empty when the resource is absent.
 */
package com.zaltedex.common.permission;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils
{

    private static XStream xstream = new XStream(new DomDriver());
    private static List<PermissionItem> permissions = new ArrayList<PermissionItem>();
    static
    {
        // The XML maps a permissions root to an ArrayList of permission elements, with name and
        // code as attributes and nested permission elements filling children directly.
        xstream.allowTypes(new Class[] {PermissionItem.class});
        xstream.alias("permissions", ArrayList.class);
        xstream.alias("permission", PermissionItem.class);
        xstream.addImplicitCollection(PermissionItem.class, "children");
        xstream.useAttributeFor("name", String.class);
        xstream.useAttributeFor("code", String.class);
        
        if (PermissionUtils.class.getResource("/permissions.xml") != null)
        {
            permissions = (List<PermissionItem>)xstream.fromXML(PermissionUtils.class.getResourceAsStream("/permissions.xml"));
            int i = 0;
            for (PermissionItem permissionItem : permissions)
            {
                permissionItem.setLevel(1);
                // Top-level items get paths 1, 2, 3 by position, so the second child of item 1
                // becomes 1_2.
                processItem(permissionItem, 1, String.valueOf(i + 1));
                i++;
            }
        }
    }
    
    // 递归设置层级、路径（如 1_2_3）以及父节点
    private static void processItem(PermissionItem parent, int level, String path)
    {
        parent.setPath(path);
        parent.setLevel(level);
        if (parent.getChildren() != null)
        {
            for (int i = 0; i < parent.getChildren().size(); i++)
            {
                parent.getChildren().get(i).setParent(parent);
                processItem(parent.getChildren().get(i), level + 1, path + "_" + String.valueOf(i + 1));
            }
        }
    }
    
    public static List<PermissionItem> getPermissions()
    {
        return permissions;
    }
    
    /**
     * The new list is stored without that processing, so its levels, paths and parents are left as
     * the caller built them.
     */
    public static void setPermissions(List<PermissionItem> permissions)
    {
        PermissionUtils.permissions = permissions;
    }
    
}
