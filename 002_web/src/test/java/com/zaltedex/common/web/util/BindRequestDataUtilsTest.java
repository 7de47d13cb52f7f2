/*
 * Checks that request parameters are copied onto bean properties with the same names.
 */
package com.zaltedex.common.web.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.sdo.uam.model.Auth;

public class BindRequestDataUtilsTest {

	@Test
	public void parametersAreBoundOntoMatchingProperties() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("userId", "u7");
		request.addParameter("userName", "Ann");
		// A parameter with no matching property is ignored and causes no failure.
		request.addParameter("unknown", "x");
		Auth auth = new Auth();
		BindRequestDataUtils.bindData(auth, request, new MockHttpServletResponse());
		assertEquals("u7", auth.getUserId());
		assertEquals("Ann", auth.getUserName());
		// Properties with no parameter keep their old value, here null.
		assertNull(auth.getIp());
	}
}
