/*
 * Loads the menu tree once, in the static initializer, and answers queries about it from request
 * handling. getSelectedMenuByLevel walks down from the top level through isSelected. isSelected
 * compares the request's originating URI with each menu's url and selectedUrl, through isMatched.
 * The level queries rely on the levels that processItem stores at load time.
 */
package com.zaltedex.common.web.menu;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.web.util.UrlPathHelper;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * 菜单树，从 classpath 的 /menus.xml 读取，读法与 PermissionUtils 读权限树相同。
 */
public class MenuUtils {

	private static XStream xstream = new XStream(new DomDriver());
	/**
	 * Starts empty, so getMenus returns an empty list rather than null when there is no file.
	 */
	private static List<MenuItem> menus = new ArrayList<MenuItem>();
	private static final AntPathMatcher pathMatcher = new AntPathMatcher();
	private static final UrlPathHelper urlPathHelper = new UrlPathHelper();
	static {
		// Adds MenuItem to the types the XStream security framework lets the XML create.
		xstream.allowTypes(new Class[] { MenuItem.class });
		// Maps the root element to a plain ArrayList and each menu element to a MenuItem.
		xstream.alias("menus", ArrayList.class);
		xstream.alias("menu", MenuItem.class);
		// Nested menu elements go straight into children, with no wrapper element.
		xstream.addImplicitCollection(MenuItem.class, "children");
		xstream.useAttributeFor(MenuItem.class, "name");
		xstream.useAttributeFor(MenuItem.class, "url");
		xstream.useAttributeFor(MenuItem.class, "selectedUrl");
		xstream.useAttributeFor(MenuItem.class, "permission");

		// 无 /menus.xml 时菜单为空
		if (MenuUtils.class.getResource("/menus.xml") != null) {
			menus = (List<MenuItem>) xstream.fromXML(MenuUtils.class.getResourceAsStream("/menus.xml"));
			for (MenuItem item : menus) {
				// Top-level menus start at level 1, and each child is one deeper than its parent.
				processItem(item, null, 1);
			}
		}
	}

	// 递归设置层级与父节点
	private static void processItem(MenuItem item, MenuItem parent, int level) {
		item.setParent(parent);
		item.setLevel(level);
		if (item.getChildren() != null) {
			for (MenuItem child : item.getChildren()) {
				processItem(child, item, level + 1);
			}
		}
	}

	public static List<MenuItem> getMenus() {
		return menus;
	}

	/**
	 * uri 等于 contextPath 加上去掉查询串的 hrefUrl，或 selectedUrl 非空时匹配 contextPath 加 selectedUrl 的 Ant 模式。
	 */
	public static boolean isMatched(HttpServletRequest request, String uri, String hrefUrl, String selectedUrl) {
		String contextPath = request.getContextPath();
		// With context /app, an hrefUrl of "/users/list?page=2" matches a uri of
		// "/app/users/list"; the query string is ignored.
		if (uri.equals(contextPath + StringUtils.substringBefore(hrefUrl, "?"))) {
			return true;
		}
		return StringUtils.isNotBlank(selectedUrl) && pathMatcher.match(contextPath + selectedUrl, uri);
	}

	/** 某个子孙菜单匹配 uri */
	public static boolean isChildrenMatched(HttpServletRequest request, String uri, MenuItem parent) {
		// Integer.MAX_VALUE lets getChildrenMaxLevel return every descendant.
		for (MenuItem item : getChildrenMaxLevel(parent, Integer.MAX_VALUE)) {
			if (isMatched(request, uri, item.getUrl(), item.getSelectedUrl())) {
				return true;
			}
		}
		return false;
	}

	/** 菜单本身或其子孙匹配请求最初的 URI（forward 到 JSP 后仍是页面的 URI） */
	public static boolean isSelected(HttpServletRequest request, MenuItem item) {
		// After a forward this is the URI that was first requested, not the JSP path.
		String uri = urlPathHelper.getOriginatingRequestUri(request);
		return isMatched(request, uri, item.getUrl(), item.getSelectedUrl()) || isChildrenMatched(request, uri, item);
	}

	/** 从顶层起逐层沿选中的菜单向下，返回该层选中的菜单，无则 null */
	public static MenuItem getSelectedMenuByLevel(HttpServletRequest request, int level) {
		List<MenuItem> items = menus;
		// i is the level being scanned. The loop goes one level down per pass until there are no
		// more children.
		for (int i = 1; items != null; i++) {
			MenuItem selected = null;
			// The first selected menu in document order wins.
			for (MenuItem item : items) {
				if (isSelected(request, item)) {
					selected = item;
					break;
				}
			}
			// A level below 1 is never reached, so the walk goes down until nothing is selected
			// and returns null. A level deeper than the selected path also returns null.
			if (selected == null || i == level) {
				return selected;
			}
			items = selected.getChildren();
		}
		return null;
	}

	/** 按文档顺序返回层级不大于 level 的子孙菜单 */
	public static List<MenuItem> getChildrenMaxLevel(MenuItem item, int level) {
		List<MenuItem> result = new ArrayList<MenuItem>();
		if (item.getChildren() != null) {
			for (MenuItem child : item.getChildren()) {
				// Children are always one level deeper than their parent, so once a child is too
				// deep its subtree is skipped too. The result lists each node before its
				// descendants.
				if (child.getLevel() <= level) {
					result.add(child);
					result.addAll(getChildrenMaxLevel(child, level));
				}
			}
		}
		return result;
	}

	/** 按文档顺序返回层级等于 level 的子孙菜单 */
	public static List<MenuItem> getChildrenHasLevel(MenuItem item, int level) {
		List<MenuItem> result = new ArrayList<MenuItem>();
		// Collects everything down to level and keeps only that exact level.
		for (MenuItem child : getChildrenMaxLevel(item, level)) {
			if (child.getLevel() == level) {
				result.add(child);
			}
		}
		return result;
	}

	/** 子树中最深的层级 */
	public static int getMaxLevel(MenuItem item) {
		int max = item.getLevel();
		if (item.getChildren() != null) {
			for (MenuItem child : item.getChildren()) {
				max = Math.max(max, getMaxLevel(child));
			}
		}
		return max;
	}
}
