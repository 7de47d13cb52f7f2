/*
 * Copies HTTP request parameters onto a bean with Spring's WebRequestDataBinder, wrapping the
 * servlet request and response once and then running one binder for each property that
 * commons-beanutils finds on the bean's class.
 */
package com.zaltedex.common.web.util;

import java.beans.PropertyDescriptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.web.bind.support.WebRequestDataBinder;
import org.springframework.web.servlet.handler.DispatcherServletWebRequest;

public class BindRequestDataUtils {
	public static void bindData(Object target,
			HttpServletRequest request, HttpServletResponse response) {
		PropertyDescriptor[] propertyDescriptors = PropertyUtils
				.getPropertyDescriptors(target.getClass());
		DispatcherServletWebRequest webRequest = new DispatcherServletWebRequest(request,response);
		for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
			// The property name serves only as the binder's object name, which labels binding
			// errors; each pass still binds from the whole request.
			WebRequestDataBinder binder = new WebRequestDataBinder(target,
					propertyDescriptor.getName());
			binder.bind(webRequest);
		}
	}
}
