/*
 * Authenticates each Spring MVC request against a UAM single-sign-on service and checks per-method
 * permissions, keeping the login under a token cookie instead of the HTTP session. preHandle reads
 * or generates a token, asks the subclass for an Auth saved under it, and otherwise validates a
 * Ticket parameter with UamClient, saves the login under a fresh token and may redirect to
 * ReturnUrl. It then resolves the handler method and either lets the request through or redirects
 * to login, UAM logout or the subclass's no-permission page. Per-request state lives in the
 * currToken and AuthThreadLocal thread locals; storage of logins by token is left to the subclass
 * hooks.
 */
package com.zaltedex.common.web.uam;

import com.sdo.uam.LoginInfoWithAuth;
import com.sdo.uam.UamClient;
import com.sdo.uam.annotation.SkipAuth;
import com.sdo.uam.model.Auth;
import com.sdo.uam.util.AuthThreadLocal;
import com.zaltedex.common.permission.annotation.HasPermission;
import com.zaltedex.common.profiler.TimeProfiler;
import com.zaltedex.common.web.uam.method.resolver.ServletHandlerMethodResolver;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.Assert;
import org.springframework.util.ClassUtils;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * UAM鉴权拦截器
 * <p>
 * 登录状态通过cookie中的token和localLogin/localLogout保存，不使用HttpSession。
 * 
 */
public abstract class UamPermissionInterceptor extends HandlerInterceptorAdapter {

    /**
     * One resolver per handler user class; ClassUtils.getUserClass maps a CGLIB proxy class to its
     * superclass so proxies share the entry.
     */
    private final Map<Class<?>, ServletHandlerMethodResolver> methodResolverCache = new ConcurrentHashMap<Class<?>, ServletHandlerMethodResolver>();

    /**
     * Token for the request on this thread. It is set in preHandle and removed in afterCompletion,
     * which preHandle also calls before it returns false, so a pooled thread does not carry it into
     * the next request.
     */
    private static ThreadLocal<String>                        currToken            = new ThreadLocal<String>();

    private static final Logger                               logger               = LoggerFactory.getLogger(UamPermissionInterceptor.class);

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
                                                                                                                      throws Exception {
        // The token is passed before it is removed so the subclass can undo what
        // prepareRequestContextAfterLogin set up for that token.
        clearRequestContext(currToken.get(), request);
        currToken.remove();
        AuthThreadLocal.setAuth(null);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // A missing cookie gets a random UUID so findSavedAuth has a key; that UUID is never
        // written to a cookie, as a ticket login replaces it first.
        String cookieToken = getCookieToken(request);
        if (StringUtils.isBlank(cookieToken)) {
            cookieToken = UUID.randomUUID().toString();
            logger.info("token is not in cookie[{}] , create new one", getTokenCookieKey());
        }
        currToken.set(cookieToken);
        // Null means nothing is stored under this token, so the ticket path, a redirect or a
        // @SkipAuth method follows.
        Auth auth = findSavedAuth(cookieToken, request);

        // 使用单点登录Ticket
        String ticket = request.getParameter("Ticket");

        if (auth == null) {
            // The ticket is blank and the handler method does not skip authentication.
            if (StringUtils.isBlank(ticket) && !isSkipAuth(request, handler)) {
                // Reads the cookie again because cookieToken may be a generated UUID: a real
                // cookie whose token finds no Auth is a stale login and goes to UAM logout, no
                // cookie at all goes to login.
                String token = getCookieToken(request);
                if (StringUtils.isNotBlank(token)) {
                    // token登录失败，应跳转到统一登出页面，重新登陆。
                    redirectToLogoutUrl(request, response);
                } else {
                    // 无ticket，无已登陆token，跳转到统一登陆页面登陆
                    redirectToLoginUrl(request, response);
                }
                afterCompletion(request, response, handler, null);
                return false;
            } else if (StringUtils.isNotBlank(ticket)) {
                // 使用Ticket登录
                UamClient service = new UamClient(getUamAppCode(), ticket);
                // The remote validate call runs inside its own TimeProfiler enter/release pair so
                // it appears as a separate step in the request's timing dump.
                service.setWsdlURL(getUamBaseUrl() + "/service/Privilege.asmx");
                LoginInfoWithAuth info = null;
                try {
                    TimeProfiler.enter(getUamBaseUrl() + "/service/Privilege.asmx");
                    info = service.validate("1");
                } finally {
                    TimeProfiler.release();
                }
                // Any non-zero status is a failure; the user is logged out at UAM and the request
                // stops here.
                if (info.getExecuteStatu() != 0) {
                    logger.warn("检查uam登录状态失败，ExecuteStatu:" + info.getExecuteStatu());
                    redirectToLogoutUrl(request, response);
                    afterCompletion(request, response, handler, null);
                    return false;
                }
                // Only user id, name and IP are copied; permissions are fetched later by token
                // through getCurrentUserPermission.
                auth = parseAuth(info);
                // The subclass may refuse a user UAM accepted, which also ends in a UAM logout.
                if (!isAllowLogin(auth, request)) {
                    redirectToLogoutUrl(request, response);
                    afterCompletion(request, response, handler, null);
                    return false;
                }
                // 登录成功后使用新生成的token保存登录状态
                currToken.set(UUID.randomUUID().toString());
                // The fresh UUID set just above keys the new login, not the client-supplied or
                // generated token; localLogin writes it to the cookie, saves the user and sets the
                // thread's Auth.
                localLogin(request, response, auth);
                logger.info("logined by ticket");

                // 重定向回初始页面
                String returnUrl = request.getParameter("ReturnUrl");
                // Without a ReturnUrl the request goes on to the method checks below as a
                // logged-in request.
                if (StringUtils.isNotBlank(returnUrl)) {
                    // returnUrl必须指向本部署，防止被用作钓鱼网站。
                    String returnUrlPrefix = request.getScheme() + "://" + request.getServerName() + ":"
                                             + request.getServerPort() + request.getContextPath();
                    // The prefix is scheme, server, port and context path; with context /app a
                    // ReturnUrl continuing it as /list or ?x=1 passes, one continuing as
                    // /application does not, and one omitting a port the prefix spells out is
                    // refused.
                    if (returnUrl.equals(returnUrlPrefix) || returnUrl.startsWith(returnUrlPrefix + "/")
                        || returnUrl.startsWith(returnUrlPrefix + "?")) {
                        response.sendRedirect(returnUrl);
                        afterCompletion(request, response, handler, null);
                        return false;
                    } else {
                        logger.error("非法跳转，returnUrl:" + returnUrl);
                        // A refused ReturnUrl still leaves the user logged in and sends them to
                        // the context root.
                        redirectToHomeUrl(request, response);
                        afterCompletion(request, response, handler, null);
                        return false;
                    }
                }
            }
        } else {
            // 已登陆，设置当前用户的Auth
            initCurrentUser(auth, request);
        }

        // Resolved again after isSkipAuth; a handler with no method for this request is refused,
        // to login without an Auth or to the no-permission page with one.
        Method handlerMethod = getHandlerMethod(request, handler);
        if (handlerMethod != null) {
            if (auth == null) {
                SkipAuth skipAuthAnnotation = AnnotationUtils.findAnnotation(handlerMethod, SkipAuth.class);
                if (skipAuthAnnotation == null) {
                    redirectToLoginUrl(request, response);
                    afterCompletion(request, response, handler, null);
                    return false;
                }
            } else {
            	HasPermission hasPermissionsAnnotation = AnnotationUtils.findAnnotation(handlerMethod, HasPermission.class);
                if (hasPermissionsAnnotation != null) {
                	// Splits on commas and drops empty pieces without trimming, so "a,,b" gives a
                	// and b while "a, b" gives a and " b"; an empty attribute gives an empty
                	// array, which hasAnyPermission always denies.
                	String[] permissions = StringUtils.split(hasPermissionsAnnotation.permission(), ",");
                    if (permissions != null) {
                        // One listed permission is enough to pass.
                        if (!hasAnyPermission(permissions, request)) {
                            redirectToNoPermissionPage(request, response);
                            afterCompletion(request, response, handler, null);
                            return false;
                        }
                    }
                }
            }
        } else {
            if (auth == null)
                redirectToLoginUrl(request, response);
            else
                redirectToNoPermissionPage(request, response);

            afterCompletion(request, response, handler, null);
            return false;
        }
        return true;
    }

    /**
     * The thread's Auth is set before the subclass hook runs, so the hook can read it through
     * AuthThreadLocal.
     */
    private void initCurrentUser(Auth auth, HttpServletRequest request) {
        Assert.notNull(auth);
        AuthThreadLocal.setAuth(auth);
        prepareRequestContextAfterLogin(currToken.get(), request);
    }

    /**
     * Builds an Auth from the validated UAM login data.
     */
    private Auth parseAuth(LoginInfoWithAuth info) throws Exception {
        Auth auth = new Auth();
        auth.setUserId(info.getData().getUserID());
        auth.setUserName(info.getData().getUserName());
        auth.setIp(info.getData().getIP());
        return auth;
    }

    /**
     * Context-root redirect, used when a ReturnUrl is refused.
     */
    private void redirectToHomeUrl(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String returnUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        returnUrl = returnUrl + request.getContextPath() + "/";
        response.sendRedirect(returnUrl);
    }

    /**
     * For GET the return target is the full URI with its query; for other methods it is the
     * context root.
     */
    private void redirectToLoginUrl(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String returnUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        if (request.getMethod().equalsIgnoreCase("GET")) {
            String uri = request.getRequestURI();
            returnUrl = returnUrl + uri;
            if (StringUtils.isNotBlank(request.getQueryString())) {
                returnUrl = returnUrl + "?" + request.getQueryString();
            }
        } else {
            returnUrl = returnUrl + request.getContextPath() + "/";
        }

        // 去除Ticket参数
        returnUrl = returnUrl.replaceAll("Ticket=[\\w-]+&?", "");

        // The Ticket stripping above turns a=1&Ticket=ab-12&b=2 into a=1&b=2; the return URL is
        // then UTF-8 URL-encoded so its own query stays inside the ReturnUrl parameter.
        String loginUrl = getUamBaseUrl() + "/Login.aspx?SubSystemCode=" + getUamAppCode() + "&ReturnUrl="
                          + URLEncoder.encode(returnUrl, "utf-8") + "&EntranceCode=" + getUamEntryCode();
        logger.info("Login: " + loginUrl);
        response.sendRedirect(loginUrl);
    }

    private void redirectToLogoutUrl(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // The local login (cookie, stored user, thread Auth) is cleared before the browser is sent
        // to UAM logout with the same return-URL rules as login.
        localLogout(request, response);

        String returnUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort();
        if (request.getMethod().equalsIgnoreCase("GET")) {
            String uri = request.getRequestURI();
            returnUrl = returnUrl + uri;
            if (StringUtils.isNotBlank(request.getQueryString())) {
                returnUrl = returnUrl + "?" + request.getQueryString();
            }
        } else {
            returnUrl = returnUrl + request.getContextPath() + "/";
        }

        // 去除Ticket参数
        returnUrl = returnUrl.replaceAll("Ticket=[\\w-]+&?", "");

        String logoutUrl = getUamBaseUrl() + "/Logout.aspx?RType=2&ReturnUrl=" + URLEncoder.encode(returnUrl, "utf-8")
                           + "&SubSystemCode=" + getUamAppCode() + "&EntranceCode=" + getUamEntryCode();
        logger.info("Logout: " + logoutUrl);
        response.sendRedirect(logoutUrl);
    }

    private Method getHandlerMethod(HttpServletRequest request, Object handler) throws ServletException {
        return getMethodResolver(handler).resolveHandlerMethod(request);
    }

    private boolean isSkipAuth(HttpServletRequest request, Object handler) throws ServletException {
        Method handlerMethod = getHandlerMethod(request, handler);
        return handlerMethod != null && AnnotationUtils.findAnnotation(handlerMethod, SkipAuth.class) != null;
    }

    /**
     * Two threads may both build a resolver for a new class; the later put replaces the earlier
     * entry.
     */
    private ServletHandlerMethodResolver getMethodResolver(Object handler) {
        Class<?> handlerClass = ClassUtils.getUserClass(handler);
        ServletHandlerMethodResolver resolver = this.methodResolverCache.get(handlerClass);
        if (resolver == null) {
            resolver = new ServletHandlerMethodResolver(handlerClass);
            this.methodResolverCache.put(handlerClass, resolver);
        }
        return resolver;
    }

    /**
     * The first cookie with the configured name wins; null when there is none or the request
     * carries no cookies.
     */
    private String getCookieToken(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (getTokenCookieKey().equals(cookie.getName())) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    private void localLogin(HttpServletRequest request, HttpServletResponse response, Auth auth) {
        saveTokenToCookie(request, response);
        saveLoginedUser(currToken.get(), auth, request);
        initCurrentUser(auth, request);
    }

    /**
     * A session cookie (max age -1) on path / so every path of the host sends it back; nothing is
     * added when the request already carries this token.
     */
    private void saveTokenToCookie(HttpServletRequest request, HttpServletResponse response) {
        String token = currToken.get();
        if (StringUtils.isNotBlank(token)) {
            Cookie[] cookies = request.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (getTokenCookieKey().equals(cookie.getName())
                        && StringUtils.equals(token, cookie.getValue())) {
                        return;// 已存在该cookie
                    }
                }
            }
            Cookie cookie = new Cookie(getTokenCookieKey(), token);
            cookie.setMaxAge(-1);
            cookie.setPath("/");
            response.addCookie(cookie);
            logger.info("save token to cookie [{}]", getTokenCookieKey());
        }
    }

    /**
     * Permissions are looked up by the current token only when the thread has an Auth; a null user
     * set denies every permission.
     */
    private boolean hasAnyPermission(String[] permissions, HttpServletRequest request) {
        Assert.notNull(permissions);
        Auth auth = AuthThreadLocal.getAuth();
        if (auth != null) {
            Set<String> userPermission = getCurrentUserPermission(currToken.get(), request);
            for (String permission : permissions) {
                if (userPermission != null && userPermission.contains(permission)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void localLogout(HttpServletRequest request, HttpServletResponse response) {
        // Same name and path with max age 0 tells the browser to delete the token cookie.
        Cookie cookie = new Cookie(getTokenCookieKey(), null);
        cookie.setMaxAge(0);
        cookie.setPath("/");
        response.addCookie(cookie);
        clearLoginedUser(currToken.get(), request);
        AuthThreadLocal.setAuth(null);
    }

    /**
     * The subclass supplies the UAM settings and stores logins by token; findSavedAuth returning
     * null means the token has no login.
     */
    protected abstract String getUamAppCode();

    protected abstract String getUamBaseUrl();

    protected abstract String getUamEntryCode();

    protected abstract String getTokenCookieKey();

    protected abstract void redirectToNoPermissionPage(HttpServletRequest request, HttpServletResponse response)
                                                                                                               throws IOException;

    protected abstract Auth findSavedAuth(String token, HttpServletRequest request);

    protected abstract void saveLoginedUser(String token, Auth auth, HttpServletRequest request);

    protected abstract void clearLoginedUser(String token, HttpServletRequest request);

    protected abstract void prepareRequestContextAfterLogin(String token, HttpServletRequest request);

    protected abstract void clearRequestContext(String token, HttpServletRequest request);

    protected abstract boolean isAllowLogin(Auth auth, HttpServletRequest request);

    protected abstract Set<String> getCurrentUserPermission(String token, HttpServletRequest request);
}
