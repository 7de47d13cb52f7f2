/*
 * Loads the permission tree from the test classpath and checks its 1-based levels,
 * underscore-joined positional paths and parent links. Also checks that hasPermission accepts only
 * a code the user actually holds.
 */
package com.zaltedex.common.permission;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PermissionTest
{
    @Test
    public void treeHasPathsLevelsAndParents()
    {
        List<PermissionItem> tree = PermissionUtils.getPermissions();
        assertEquals(2, tree.size());
        PermissionItem users = tree.get(0);
        assertEquals("Users", users.getName());
        assertEquals("1", users.getPath());
        assertEquals(1, users.getLevel());
        assertNull(users.getParent());
        // A root without nested permission elements keeps a null children list.
        assertNull(tree.get(1).getChildren());
        assertEquals("2", tree.get(1).getPath());
        PermissionItem edit = users.getChildren().get(1);
        assertEquals("user.edit", edit.getCode());
        // users is root 1 and edit is its second child, so the path is 1 then 2, giving 1_2.
        assertEquals("1_2", edit.getPath());
        assertSame(users, edit.getParent());
        PermissionItem delete = edit.getChildren().get(0);
        // delete is the first child of 1_2, so its path is 1_2_1 and its level is 3, one deeper
        // per underscore.
        assertEquals("1_2_1", delete.getPath());
        assertEquals(3, delete.getLevel());
        assertSame(edit, delete.getParent());
    }
    
    @Test
    public void hasPermissionOnlyForHeldPermissions()
    {
        assertTrue(tool("user.view").hasPermission("user.view"));
        // "user" is only a prefix of the held code, so it is refused: matching is by whole code.
        assertFalse(tool("user.view").hasPermission("user"));
        // A null permission set means the user holds nothing; it is refused, not treated as an
        // error.
        assertFalse(tool((String[])null).hasPermission("user.view"));
    }
    
    /**
     * The cast passes a null array rather than an empty one, so the override returns null instead
     * of an empty set.
     */
    private static PermissionToolBase tool(final String... held)
    {
        return new PermissionToolBase()
        {
            @Override
            protected Set<String> getCurrentUserPermission()
            {
                return held == null ? null : new HashSet<String>(Arrays.asList(held));
            }
        };
    }
}
