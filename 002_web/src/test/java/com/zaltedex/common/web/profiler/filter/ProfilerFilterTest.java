/*
 * Runs the profiler filter around a stub chain. Checks that the filter opens a profile named by
 * the request URI, that steps entered inside the chain nest under it, and that the profile is
 * closed even when the chain throws.
 */
package com.zaltedex.common.web.profiler.filter;

import static org.junit.Assert.*;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.zaltedex.common.profiler.TimeProfiler;

public class ProfilerFilterTest {

	@Test
	public void chainRunsAndIsTimedWithItsSteps() throws Exception {
		filter(new FilterChain() {
			@Override
			public void doFilter(ServletRequest request, ServletResponse response) {
				TimeProfiler.enter("step");
				TimeProfiler.release();
			}
		});
		// The root line is not indented; the step line is indented by two spaces.
		assertTrue(TimeProfiler.dumpTimeOnly().matches("\\d+ms /app/page\n  \\d+ms step\n"));
	}

	@Test
	public void profileIsReleasedWhenTheChainThrows() throws Exception {
		try {
			filter(new FilterChain() {
				@Override
				public void doFilter(ServletRequest request, ServletResponse response) throws ServletException {
					throw new ServletException("boom");
				}
			});
			fail();
		} catch (ServletException expected) {
			assertEquals("boom", expected.getMessage());
		}
		// Nothing is open any more, so a late step is not recorded.
		TimeProfiler.enter("late");
		// The root has ended and its duration is fixed, so both calls give the same number of
		// milliseconds.
		assertEquals(TimeProfiler.dumpTimeOnly(), TimeProfiler.getDuration() + "ms /app/page\n");
	}

	private static void filter(FilterChain chain) throws IOException, ServletException {
		ProfilerFilter filter = new ProfilerFilter();
		filter.init(new MockFilterConfig());
		filter.doFilter(new MockHttpServletRequest("GET", "/app/page"), new MockHttpServletResponse(), chain);
	}
}
