/*
 * Runs the menu tool against the test menus.xml. Checks that a menu shows when any permission in
 * its subtree is held, that selection follows the page's originating URI level by level, and that
 * the level queries return descendants in document order.
 */
package com.zaltedex.common.web.menu;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.util.WebUtils;

public class MenuToolBaseTest {

	/**
	 * Fixed shape of the test menu tree: users and home at the top, users with children list and
	 * edit, and edit with one child.
	 */
	private final List<MenuItem> menus = tool().getMenus();
	private final MenuItem users = menus.get(0);
	private final MenuItem home = menus.get(1);
	private final MenuItem list = users.getChildren().get(0);
	private final MenuItem edit = users.getChildren().get(1);

	@Test
	public void parentIsShownWhenAnyPermissionOfItsSubtreeIsHeld() {
		// A permission held only somewhere in users' subtree is enough to show users.
		assertTrue(tool("user.delete").hasPermission(users));
		assertFalse(tool("report").hasPermission(users));
		assertFalse(tool((String[]) null).hasPermission(users));
		// home is shown even when the user holds no permissions at all.
		assertTrue(tool((String[]) null).hasPermission(home));
	}

	@Test
	public void selectionFollowsThePageUri() {
		// The context path is /app, so menu URLs are matched with /app in front.
		MockHttpServletRequest request = request("/app/users/edit/5");
		assertTrue(tool().isSelected(request, users));
		assertFalse(tool().isSelected(request, home));
		assertSame(users, MenuToolBase.getSelectedMenuByLevel(request, 1));
		assertSame(edit, MenuToolBase.getSelectedMenuByLevel(request, 2));
		// No child of edit matches this URI, so there is no selection at level 3.
		assertNull(MenuToolBase.getSelectedMenuByLevel(request, 3));

		// A JSP reached by a forward still selects by the page's own URI, less its query string.
		request = request("/app/WEB-INF/jsp/list.jsp");
		// The forward attribute makes /app/users/list the originating URI that selection uses.
		request.setAttribute(WebUtils.FORWARD_REQUEST_URI_ATTRIBUTE, "/app/users/list");
		assertSame(list, MenuToolBase.getSelectedMenuByLevel(request, 2));
		// No top-level menu matches, so even level 1 gives null.
		assertNull(MenuToolBase.getSelectedMenuByLevel(request("/app/other"), 1));
	}

	@Test
	public void levelQueriesWalkTheSubtreeInDocumentOrder() {
		MenuItem delete = edit.getChildren().get(0);
		// A limit of 2 leaves out edit's level-3 child. Each node comes before its own
		// descendants.
		assertEquals(Arrays.asList(list, edit), tool().getChildrenMaxLevel(users, 2));
		assertEquals(Arrays.asList(list, edit, delete), tool().getChildrenMaxLevel(users, 3));
		assertEquals(Arrays.asList(delete), tool().getChildrenHasLevel(users, 3));
		assertSame(edit, delete.getParent());
		// users reaches level 3 through edit's child, while home has no children and stays at 1.
		assertEquals(3, MenuToolBase.getMaxLevel(users));
		assertEquals(1, MenuToolBase.getMaxLevel(home));
	}

	private static MockHttpServletRequest request(String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setContextPath("/app");
		return request;
	}

	/**
	 * The null cast passes a null array, so the override returns a null permission set.
	 */
	private static MenuToolBase tool(final String... held) {
		return new MenuToolBase() {
			@Override
			protected Set<String> getCurrentUserPermission() {
				return held == null ? null : new HashSet<String>(Arrays.asList(held));
			}
		};
	}
}
