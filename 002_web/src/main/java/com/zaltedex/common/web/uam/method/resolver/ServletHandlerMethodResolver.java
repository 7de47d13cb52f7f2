/*
 * Picks the handler method that a request maps to. The type-level and method-level @RequestMapping
 * paths are combined and matched against the request's lookup path. Methods that name HTTP methods
 * are considered only when the request's method is among them. The first matching method, in the
 * base class's order, wins.
 */
package com.zaltedex.common.web.uam.method.resolver;

import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.support.HandlerMethodResolver;
import org.springframework.web.util.UrlPathHelper;

/**
 * 找出处理某个请求的 @RequestMapping 方法：方法上的路径与类上的路径组合后匹配请求的查找路径，
 * 方法上指定了请求方式时也须相符。
 */
public class ServletHandlerMethodResolver extends HandlerMethodResolver {

    private final PathMatcher pathMatcher = new AntPathMatcher();

    private final UrlPathHelper urlPathHelper = new UrlPathHelper();

    public ServletHandlerMethodResolver(Class<?> handlerType) {
        // The base class's init collects the handler methods and the type-level mapping of
        // handlerType, which resolveHandlerMethod reads.
        init(handlerType);
    }

    /** 无匹配的方法时返回 null */
    public Method resolveHandlerMethod(HttpServletRequest request) {
        String lookupPath = urlPathHelper.getLookupPathForRequest(request);
        // Without a type-level mapping, "" stands in, so method paths are matched on their own.
        String[] typePaths = hasTypeLevelMapping() ? orEmptyPath(getTypeLevelMapping().value()) : new String[] {""};
        for (Method method : getHandlerMethods()) {
            RequestMapping mapping = AnnotationUtils.findAnnotation(method, RequestMapping.class);
            // A mapping that lists no HTTP methods accepts every method.
            if (mapping.method().length > 0 && !hasRequestMethod(mapping, request.getMethod())) {
                continue;
            }
            for (String typePath : typePaths) {
                for (String methodPath : orEmptyPath(mapping.value())) {
                    // For example, "/admin" combined with "/edit" gives "/admin/edit". Combining
                    // with "" leaves the other path as it is.
                    if (pathMatcher.match(pathMatcher.combine(typePath, methodPath), lookupPath)) {
                        return method;
                    }
                }
            }
        }
        return null;
    }

    private static String[] orEmptyPath(String[] paths) {
        // An empty value is treated as "", so a method without its own path matches the type path
        // alone.
        return paths.length > 0 ? paths : new String[] {""};
    }

    private boolean hasRequestMethod(RequestMapping mapping, String requestMethod) {
        for (RequestMethod method : mapping.method()) {
            // The enum name is compared with the request's method string case-sensitively, so GET
            // matches only "GET".
            if (method.name().equals(requestMethod)) {
                return true;
            }
        }
        return false;
    }
}
