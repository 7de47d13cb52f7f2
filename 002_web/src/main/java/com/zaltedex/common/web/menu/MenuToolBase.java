/*
 * Base for menu helpers whose methods mostly delegate to MenuUtils. hasPermission decides whether
 * an item is shown by gathering permission strings from the item and all its descendants and
 * comparing them with the user's set that the subclass supplies.
 */
package com.zaltedex.common.web.menu;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public abstract class MenuToolBase {

	public List<MenuItem> getMenus() {
		return MenuUtils.getMenus();
	}

	public boolean isSelected(HttpServletRequest request, MenuItem item) {
		return MenuUtils.isSelected(request, item);
	}

	public static MenuItem getSelectedMenuByLevel(HttpServletRequest request,
			int level) {
		return MenuUtils.getSelectedMenuByLevel(request, level);
	}

	public List<MenuItem> getChildrenMaxLevel(MenuItem item, int level) {
		return MenuUtils.getChildrenMaxLevel(item, level);
	}

	public List<MenuItem> getChildrenHasLevel(MenuItem item, int level) {
		return MenuUtils.getChildrenHasLevel(item, level);
	}

	public static int getMaxLevel(MenuItem item) {
		return MenuUtils.getMaxLevel(item);
	}

	public boolean isChildrenMatched(HttpServletRequest request, String uri,
			MenuItem parent) {
		return MenuUtils.isChildrenMatched(request, uri, parent);
	}

	public boolean isMatched(HttpServletRequest request, String uri,
			String hrefUrl, String selectedUrl) {
		return MenuUtils.isMatched(request, uri, hrefUrl, selectedUrl);
	}

	/**
	 * Recurses depth-first through the children; the set drops duplicates and blank permissions
	 * are skipped, so a subtree declaring none yields an empty set.
	 */
	private Set<String> getPermissions(MenuItem parent) {
		Set<String> permissionList = new HashSet<String>();
		if (StringUtils.isNotBlank(parent.getPermission())) {
			permissionList.add(parent.getPermission());
		}
		if (parent.getChildren() != null && parent.getChildren().size() > 0) {
			for (MenuItem item : parent.getChildren()) {
				permissionList.addAll(getPermissions(item));
			}
		}
		return permissionList;
	}

	public boolean hasPermission(MenuItem item) {
		Set<String> permissionList = getPermissions(item);
		// An item whose whole subtree declares no permission is shown to everyone without asking
		// for the user's permissions.
		if (permissionList != null && permissionList.size() == 0)
			return true;
		Set<String> userPermission = getCurrentUserPermission();
		// A null set from the subclass means the user holds nothing, so any item that needs a
		// permission is hidden.
		if(userPermission ==null)
			return false;
		// One match anywhere in the subtree is enough: a parent needing A whose child needs B is
		// shown to a user holding only B.
		for (String permission : permissionList) {
			if (StringUtils.isNotEmpty(permission)
					&& userPermission.contains(permission))
				return true;
		}
		return false;
	}

	/**
	 * Current user's permission strings; null hides every item that declares a permission.
	 */
	protected abstract Set<String> getCurrentUserPermission();
}
