/*
 * Logs every exception a Spring MVC handler throws and picks an error view for it.
 * setExceptionMapping stores regex-to-view entries and compiles each key. doResolveException then
 * returns the view of a pattern matching the exception's fully qualified class name, or
 * "/exception" when none matches, with a "message" entry of simple class name plus message.
 */
package com.zaltedex.common.web.log.resolver;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;

/**
 * <p>
 * LogExceptionResolver
 * </p>
 * 所有异常记录日志
 * 
 */
public class LogExceptionResolver extends AbstractHandlerExceptionResolver {

    /**
     * Named by the runtime class, so a subclass logs under its own name.
     */
    protected Logger LOGGER = LoggerFactory.getLogger(getClass());

    /**
     * Keys are regular expressions over the exception's fully qualified class name; values are
     * view names.
     */
    protected Map<String, String> exceptionMapping = new HashMap<String, String>();

    /**
     * Rebuilt only by setExceptionMapping, so entries added through getExceptionMapping are never
     * compiled.
     */
    private Map<String, Pattern>  patternMapping   = new HashMap<String, Pattern>();

    @Override
    protected ModelAndView doResolveException(HttpServletRequest request,
                                              HttpServletResponse response, Object handler,
                                              Exception ex) {
        LOGGER.error(ex.getMessage(), ex);
        if (patternMapping.size() > 0) {
            // HashMap order is unspecified, so when several patterns match, which view wins is not
            // fixed.
            for (Map.Entry<String, Pattern> mapping : patternMapping.entrySet()) {
                // matches() needs the whole name, so .*NullPointerException matches
                // java.lang.NullPointerException but NullPointer does not.
                if (mapping.getValue().matcher(ex.getClass().getName()).matches()) {
                    ModelAndView modelAndView = new ModelAndView(
                        exceptionMapping.get(mapping.getKey()));
                    modelAndView.getModel().put("message",
                        ex.getClass().getSimpleName() + "：" + ex.getMessage());
                    return modelAndView;
                }
            }
        }

        // 无匹配时使用默认异常页
        ModelAndView modelAndView = new ModelAndView("/exception");
        // A null message is appended as the text null.
        modelAndView.getModel().put("message", ex.getClass().getSimpleName() + "：" + ex.getMessage());
        return modelAndView;
    }

    private void initPattern() {
        if (exceptionMapping != null && patternMapping != null) {
            patternMapping.clear();
            for (Map.Entry<String, String> mapping : exceptionMapping.entrySet()) {
                patternMapping.put(mapping.getKey(), Pattern.compile(mapping.getKey()));
            }
        }
    }

    public Map<String, String> getExceptionMapping() {
        return exceptionMapping;
    }

    public void setExceptionMapping(Map<String, String> exceptionMapping) {
        this.exceptionMapping = exceptionMapping;
        initPattern();
    }
}
