/*
 * Times each HTTP request with TimeProfiler, keyed by its request URI. The profiler's dump is
 * logged at error, warn or debug level depending on how the measured duration compares with two
 * configurable thresholds.
 */
package com.zaltedex.common.web.profiler.filter;

import com.zaltedex.common.profiler.TimeProfiler;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Http请求执行时间统计Filter
 * 
 *
 */
public class ProfilerFilter implements Filter {

	private static final Logger logger = LoggerFactory.getLogger(ProfilerFilter.class);

	/**
	 * Compared with TimeProfiler.getDuration; each can be replaced by a filter init parameter of
	 * the same name.
	 */
	private int warnTime = 300;
	private int errorTime = 500;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (filterConfig.getInitParameter("warnTime") != null) {
			// A non-numeric value makes parseInt throw NumberFormatException and the filter fails
			// to initialise.
			warnTime = Integer.parseInt(filterConfig.getInitParameter("warnTime"));
		}

		if (filterConfig.getInitParameter("errorTime") != null) {
			errorTime = Integer.parseInt(filterConfig.getInitParameter("errorTime"));
		}
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		try{
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			// Started inside the try so the finally block releases and logs even when the rest of
			// the chain throws.
			TimeProfiler.start(httpRequest.getRequestURI());
			chain.doFilter(request, response);
		}finally{
		    TimeProfiler.release();
		    // Read after release, so the logged duration covers the whole chain, failing requests
		    // included.
		    long duration = TimeProfiler.getDuration();
		    // Checks errorTime first and compares strictly. With the defaults, 400 and 500 log at
		    // warn, 501 at error.
		    if(duration > errorTime){
		        logger.error("\n"+TimeProfiler.dumpTimeOnly());
		    }else if(duration > warnTime){
		        logger.warn("\n"+TimeProfiler.dumpTimeOnly());
		    }else{
		        logger.debug("\n"+TimeProfiler.dumpTimeOnly());
		    }
		}
	}

	@Override
	public void destroy() {
	}
}
