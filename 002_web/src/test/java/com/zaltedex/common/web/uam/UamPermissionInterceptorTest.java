/*
 * Drives the sign-on interceptor through preHandle for a small annotated controller. It covers a
 * missing login (redirect to login), an unknown cookie or ticket (redirect to logout and the
 * cookie cleared), a valid ticket (login and return), and permission checks that come from the
 * handler method's annotation. The in-memory subclass stands in for storage, so the tests can
 * inspect who was saved.
 */
package com.zaltedex.common.web.uam;

import static org.junit.Assert.*;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

import com.sdo.uam.annotation.SkipAuth;
import com.sdo.uam.model.Auth;
import com.sdo.uam.util.AuthThreadLocal;
import com.zaltedex.common.permission.annotation.HasPermission;

public class UamPermissionInterceptorTest {

    /**
     * Base address of the sign-on service; the expected login and logout addresses are built on
     * it.
     */
    private static final String BASE = "http://localhost:8081/uam";

    /**
     * One interceptor per test instance, so users saved by login calls stay available to later
     * requests in the same test.
     */
    private final TestInterceptor interceptor = new TestInterceptor();

    /**
     * Replaced by every handle call, so assertions always read the latest response.
     */
    private MockHttpServletResponse response;

    @Test
    public void noCookieAndNoTicketRedirectsToLoginUnlessTheHandlerSkipsAuth() throws Exception {
        // @SkipAuth lets the request through with neither a cookie nor a ticket.
        assertTrue(handle(request("/admin/public", null)));

        MockHttpServletRequest request = request("/admin/open", null);
        request.setQueryString("a=1");
        assertFalse(handle(request));
        // The return address is built from scheme, host, the mock's default port 80, context path,
        // path and query. It is URL-encoded and followed by the app and entry codes.
        assertEquals(BASE + "/Login.aspx?SubSystemCode=APP&ReturnUrl="
                     + URLEncoder.encode("http://localhost:80/app/admin/open?a=1", "utf-8")
                     + "&EntranceCode=ENTRY", response.getRedirectedUrl());
    }

    @Test
    public void cookieWithoutSavedLoginOrUnknownTicketRedirectsToLogout() throws Exception {
        // A cookie with no saved login leads to logout, and the cookie is expired with max age 0.
        assertFalse(handle(request("/admin/open", "stale")));
        assertTrue(response.getRedirectedUrl().startsWith(BASE + "/Logout.aspx?RType=2&ReturnUrl="));
        assertEquals(0, response.getCookie("token").getMaxAge());

        // The ticket is taken out of the return address.
        MockHttpServletRequest request = request("/admin/open", null);
        request.setQueryString("Ticket=T-nobody&a=1");
        request.addParameter("Ticket", "T-nobody");
        assertFalse(handle(request));
        // The ticket is removed but a=1 stays. Logout puts ReturnUrl before the system and entry
        // codes, in the reverse order of login.
        assertEquals(BASE + "/Logout.aspx?RType=2&ReturnUrl="
                     + URLEncoder.encode("http://localhost:80/app/admin/open?a=1", "utf-8")
                     + "&SubSystemCode=APP&EntranceCode=ENTRY", response.getRedirectedUrl());
        // A ticket that is not recognised saves no one.
        assertTrue(interceptor.users.isEmpty());
    }

    @Test
    public void ticketLogsInAndReturnsOnlyInsideTheDeployment() throws Exception {
        // A ticket with a ReturnUrl logs in, sets a fresh token cookie and redirects back instead
        // of proceeding.
        String token = login("T-bob", "http://localhost:80/app/admin/open?x=1");
        assertEquals("http://localhost:80/app/admin/open?x=1", response.getRedirectedUrl());
        assertEquals("bob", interceptor.users.get(token).getUserName());
        // The redirect ends the request, so its user does not stay on the thread.
        assertNull(AuthThreadLocal.getAuth());

        // A return address outside the deployment is not followed; the redirect goes to the
        // context root instead.
        login("T-bob", "http://evil.example/app");
        assertEquals("http://localhost:80/app/", response.getRedirectedUrl());
    }

    @Test
    public void hasPermissionAllowsOnlyUsersHoldingOneOfItsPermissions() throws Exception {
        // Permissions are keyed by user ID. Only u1 gets a set here, so the other login has no
        // permissions.
        interceptor.permissions.put("u1", Collections.singleton("user.edit"));
        // The annotation lists two comma-separated codes, and holding either one is enough.
        assertTrue(handle(request("/admin/edit", login("T-alice", null))));

        String bob = login("T-bob", null);
        assertTrue(handle(request("/admin/open", bob)));
        // A null permission set fails the annotation check, and the stub hook answers with status
        // 403.
        assertFalse(handle(request("/admin/edit", bob)));
        assertEquals(403, response.getStatus());

        // No handler method for the path: refused too.
        assertFalse(handle(request("/admin/missing", bob)));
        assertEquals(403, response.getStatus());
    }

    /**
     * Without a ReturnUrl the login request proceeds; with one it redirects. The token is read
     * back from the cookie the login set.
     */
    private String login(String ticket, String returnUrl) throws Exception {
        MockHttpServletRequest request = request("/admin/open", null);
        request.addParameter("Ticket", ticket);
        if (returnUrl != null) {
            request.addParameter("ReturnUrl", returnUrl);
        }
        assertEquals(returnUrl == null, handle(request));
        return response.getCookie("token").getValue();
    }

    private static MockHttpServletRequest request(String path, String token) {
        // Every path lives under the /app context, which matches the context path set below.
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app" + path);
        request.setContextPath("/app");
        if (token != null) {
            request.setCookies(new Cookie("token", token));
        }
        return request;
    }

    private boolean handle(MockHttpServletRequest request) throws Exception {
        response = new MockHttpServletResponse();
        // afterCompletion runs only when preHandle let the request proceed, as Spring does for
        // interceptors.
        boolean proceed = interceptor.preHandle(request, response, new AdminController());
        if (proceed) {
            interceptor.afterCompletion(request, response, null, null);
        }
        return proceed;
    }

    /**
     * The type-level /admin combines with each method's path, for example /admin/edit.
     */
    @RequestMapping("/admin")
    public static class AdminController {

        @RequestMapping("/open")
        public void open() {
        }

        @SkipAuth
        @RequestMapping("/public")
        public void publicPage() {
        }

        /**
         * The permission value is a comma-separated list, and the mapping accepts only GET.
         */
        @HasPermission(permission = "report.view,user.edit")
        @RequestMapping(value = "/edit", method = RequestMethod.GET)
        public void edit() {
        }
    }

    /**
     * Keeps logins and permissions in maps and answers refusal with a bare 403 status, so tests
     * can inspect the state directly.
     */
    private static class TestInterceptor extends UamPermissionInterceptor {

        final Map<String, Auth> users = new HashMap<String, Auth>();

        final Map<String, Set<String>> permissions = new HashMap<String, Set<String>>();

        protected String getUamAppCode() { return "APP"; }
        protected String getUamBaseUrl() { return BASE; }
        protected String getUamEntryCode() { return "ENTRY"; }
        protected String getTokenCookieKey() { return "token"; }
        protected void redirectToNoPermissionPage(HttpServletRequest request, HttpServletResponse response) { response.setStatus(403); }
        protected Auth findSavedAuth(String token, HttpServletRequest request) { return users.get(token); }
        protected void saveLoginedUser(String token, Auth auth, HttpServletRequest request) { users.put(token, auth); }
        protected void clearLoginedUser(String token, HttpServletRequest request) { users.remove(token); }
        protected void prepareRequestContextAfterLogin(String token, HttpServletRequest request) { }
        protected void clearRequestContext(String token, HttpServletRequest request) { }
        /**
         * Lets every recognised ticket log in.
         */
        protected boolean isAllowLogin(Auth auth, HttpServletRequest request) { return true; }
        protected Set<String> getCurrentUserPermission(String token, HttpServletRequest request) { return permissions.get(users.get(token).getUserId()); }
    }
}
