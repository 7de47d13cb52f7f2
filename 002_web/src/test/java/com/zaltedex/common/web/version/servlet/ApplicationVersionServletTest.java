/*
 * Runs the version servlet against the test classpath. It expects each field on its own NAME :
 * value line inside a pre block. Fields the properties leave out show their default label instead
 * of a value.
 */
package com.zaltedex.common.web.version.servlet;

import static org.junit.Assert.*;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class ApplicationVersionServletTest {

	@Test
	public void showsTheFieldsOfApplicationPropertiesWithDefaultLabels() throws Exception {
		ApplicationVersionServlet servlet = new ApplicationVersionServlet();
		servlet.init(new MockServletConfig());
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(new MockHttpServletRequest("GET", "/version"), response);
		// Only APP_CODE and APP_NAME have values; the other four fall back to their labels, in a
		// fixed field order.
		assertEquals("<pre>APP_CODE : 42\nAPP_NAME : demo\nMODULE_NAME : 运行模块名称\nMODULE_VERSION : 模块版本号\n"
				+ "BUILD_VERSION : 构建版本号\nBUILD_TIME : 构建时间</pre>", response.getContentAsString());
	}
}
