/*
 * Sign-on interceptor for the example. Logins are kept in a concurrent map keyed by the token
 * cookie. Permissions come from a properties file read once when the class loads. The same static
 * lookup decides whether a user may log in, which permissions a request has, and what the
 * controller's tools see.
 */
package com.zaltedex.example;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sdo.uam.model.Auth;
import com.zaltedex.common.web.uam.UamPermissionInterceptor;

/**
 * The example's sign-on interceptor: logged-in users are kept by token in memory, each user's
 * permissions come from /user-permissions.properties (userId=permission,permission).
 */
public class ExampleUamInterceptor extends UamPermissionInterceptor {

    /**
     * Shared by all instances and filled once, in the static initializer.
     */
    private static final Properties userPermissions = new Properties();

    /**
     * Concurrent because requests run in parallel. The map is lost when the application restarts.
     */
    private final Map<String, Auth> users = new ConcurrentHashMap<String, Auth>();

    private String uamAppCode;

    private String uamBaseUrl;

    private String uamEntryCode;

    private String tokenCookieKey;

    static {
        try (InputStream in = ExampleUamInterceptor.class.getResourceAsStream("/user-permissions.properties")) {
            userPermissions.load(in);
        } catch (IOException e) {
            // A failure while reading aborts class initialisation, so the interceptor can never be
            // created.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The user's permissions, or null for a user with no entry. */
    public static Set<String> getPermissions(Auth auth) {
        // For example, "a,b" gives {a, b}. Items are split on commas only and are not trimmed.
        String list = auth == null ? null : userPermissions.getProperty(auth.getUserId());
        return list == null ? null : new HashSet<String>(Arrays.asList(list.split(",")));
    }

    protected boolean isAllowLogin(Auth auth, HttpServletRequest request) {
        // Only users with an entry in the file may log in; others are refused.
        return getPermissions(auth) != null;
    }

    protected Set<String> getCurrentUserPermission(String token, HttpServletRequest request) {
        // An unknown token gives a null Auth, which the lookup turns into null permissions.
        return getPermissions(users.get(token));
    }

    protected void redirectToNoPermissionPage(HttpServletRequest request, HttpServletResponse response)
                                                                                                       throws IOException {
        // Sends a 403 error with a short message instead of redirecting.
        response.sendError(HttpServletResponse.SC_FORBIDDEN, "no permission");
    }

    protected Auth findSavedAuth(String token, HttpServletRequest request) {
        return users.get(token);
    }

    protected void saveLoginedUser(String token, Auth auth, HttpServletRequest request) {
        users.put(token, auth);
    }

    protected void clearLoginedUser(String token, HttpServletRequest request) {
        users.remove(token);
    }

    protected void prepareRequestContextAfterLogin(String token, HttpServletRequest request) {
        // Exposes the logged-in Auth to views under currentUser.
        request.setAttribute("currentUser", users.get(token));
    }

    protected void clearRequestContext(String token, HttpServletRequest request) {
        request.removeAttribute("currentUser");
    }

    /**
     * The four sign-on settings are plain properties, injected through the setters.
     */
    protected String getUamAppCode() {
        return uamAppCode;
    }

    public void setUamAppCode(String uamAppCode) {
        this.uamAppCode = uamAppCode;
    }

    protected String getUamBaseUrl() {
        return uamBaseUrl;
    }

    public void setUamBaseUrl(String uamBaseUrl) {
        this.uamBaseUrl = uamBaseUrl;
    }

    protected String getUamEntryCode() {
        return uamEntryCode;
    }

    public void setUamEntryCode(String uamEntryCode) {
        this.uamEntryCode = uamEntryCode;
    }

    protected String getTokenCookieKey() {
        return tokenCookieKey;
    }

    public void setTokenCookieKey(String tokenCookieKey) {
        this.tokenCookieKey = tokenCookieKey;
    }
}
