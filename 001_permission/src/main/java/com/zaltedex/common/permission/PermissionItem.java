/*
 * Holds one node of the permission tree. Name, code and children have no setters, so only the XML
 * loading fills them. Level, path and parent do have setters and are filled in by a walk over the
 * loaded tree.
 */
package com.zaltedex.common.permission;

import java.util.List;

/**
 * 权限树节点：name、code 来自 permissions.xml 的属性，子权限直接嵌套；level、path、parent 由 PermissionUtils 设置。
 */
public class PermissionItem
{
    private String name;
    
    private String code;
    
    /**
     * Null, not empty, for a node with no nested permissions, as the second root in the test
     * shows, so callers must check it before iterating.
     */
    private List<PermissionItem> children;
    
    private int level;
    
    /**
     * Positional address of the node: the 1-based index at each level joined by underscores. For
     * example, the second child of the first root is 1_2.
     */
    private String path;
    
    /**
     * The enclosing node, or null for a root; transient keeps this back-reference out of the
     * serialized form.
     */
    private transient PermissionItem parent;
    
    public String getName()
    {
        return name;
    }
    
    public String getCode()
    {
        return code;
    }
    
    public List<PermissionItem> getChildren()
    {
        return children;
    }
    
    public int getLevel()
    {
        return level;
    }
    
    public void setLevel(int level)
    {
        this.level = level;
    }
    
    public String getPath()
    {
        return path;
    }
    
    public void setPath(String path)
    {
        this.path = path;
    }
    
    public PermissionItem getParent()
    {
        return parent;
    }
    
    public void setParent(PermissionItem parent)
    {
        this.parent = parent;
    }
}
