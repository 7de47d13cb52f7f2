/*
 * Checks that the exception resolver picks the view of the first mapping whose regex matches the
 * exception's class name, and otherwise falls back to a default view. In both cases the model gets
 * a message built from the exception.
 */
package com.zaltedex.common.web.log.resolver;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

public class LogExceptionResolverTest {

    @Test
    public void mappedExceptionGetsItsViewAndOthersTheDefault() {
        LogExceptionResolver resolver = new LogExceptionResolver();
        // Keys are regular expressions on the exception's class name, and values are view names.
        resolver.setExceptionMapping(Collections.singletonMap(".*IllegalState.*", "/illegal"));

        ModelAndView mapped = resolve(resolver, new IllegalStateException("bad state"));
        assertEquals("/illegal", mapped.getViewName());
        // The message is the simple class name, a full-width colon, then the exception's message.
        assertEquals("IllegalStateException：bad state", mapped.getModel().get("message"));

        // The pattern must match the whole class name.
        resolver.setExceptionMapping(Collections.singletonMap("IllegalState", "/illegal"));
        ModelAndView other = resolve(resolver, new IllegalStateException("bad state"));
        // With no matching pattern, the view falls back to /exception.
        assertEquals("/exception", other.getViewName());
        assertEquals("IllegalStateException：bad state", other.getModel().get("message"));
    }

    private static ModelAndView resolve(LogExceptionResolver resolver, Exception ex) {
        // The handler is null because the resolver is exercised without a handler.
        return resolver.resolveException(new MockHttpServletRequest(), new MockHttpServletResponse(), null, ex);
    }
}
