/*
 * Holds one node of the menu tree. Only level and parent have setters; XML loading fills the other
 * fields, and a walk over the loaded tree fills level and parent.
 */
package com.zaltedex.common.web.menu;

import java.util.List;

/**
 * 菜单树节点：name、url、selectedUrl、permission 来自 menus.xml 的属性，子菜单直接嵌套；level（顶层为1）与 parent 由 MenuUtils 设置。
 */
public class MenuItem {

	private String name;

	private String url;

	/**
	 * Ant pattern, relative to the context path, for pages that should select this menu besides
	 * its own url.
	 */
	private String selectedUrl;

	private String permission;

	/**
	 * Null when the menu has no nested menu elements.
	 */
	private List<MenuItem> children;

	private int level;

	/**
	 * Null for a top-level menu; transient keeps the back-reference out of the serialized form.
	 */
	private transient MenuItem parent;

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getSelectedUrl() {
		return selectedUrl;
	}

	public String getPermission() {
		return permission;
	}

	public List<MenuItem> getChildren() {
		return children;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public MenuItem getParent() {
		return parent;
	}

	public void setParent(MenuItem parent) {
		this.parent = parent;
	}
}
