/*
 * Serves the running module's build and version details as preformatted text. init reads
 * application.properties from the classpath once and builds the text into versionInfo, and doGet
 * only writes that cached text, so it shows the file as loaded at servlet start. A missing file or
 * a read error puts a message in place of the details rather than failing startup.
 */
package com.zaltedex.common.web.version.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationVersionServlet  extends HttpServlet {
    protected Logger LOGGER = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = 1L;

	private Properties prop;
    private StringBuffer versionInfo;
    
    /* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init()
	 */
	@Override
	public void init() throws ServletException {
		super.init();

		prop = new Properties();
		versionInfo = new StringBuffer();
		// The try-with-resources block closes the stream, and getResourceAsStream returns null
		// rather than throwing when the resource is absent, hence the null check below.
		try (InputStream inputStream = ApplicationVersionServlet.class.getClassLoader()
					.getResourceAsStream("application.properties")) {
			if (inputStream != null) {
				prop.load(inputStream);
				// Each key falls back to a fixed placeholder label when it is absent, so all six
				// lines appear whenever the file loads.
				String appcode = prop.getProperty("APP_CODE", "项目编号");
				String appname = prop.getProperty("APP_NAME", "项目名称");
				String modulename = prop.getProperty("MODULE_NAME", "运行模块名称");
				String moduleVersion = prop.getProperty("MODULE_VERSION", "模块版本号");
				String buildVersion = prop.getProperty("BUILD_VERSION", "构建版本号");
				String buildTime = prop.getProperty("BUILD_TIME", "构建时间");

				versionInfo.append("APP_CODE : " + appcode).append("\n");
				versionInfo.append("APP_NAME : " + appname).append("\n");
				versionInfo.append("MODULE_NAME : " + modulename).append("\n");
				versionInfo.append("MODULE_VERSION : " + moduleVersion).append("\n");
				versionInfo.append("BUILD_VERSION : " + buildVersion).append("\n");
				versionInfo.append("BUILD_TIME : " + buildTime);
			}else{
				versionInfo.append("classpath中找不到application.properties");
			}
		} catch (IOException e) {
			LOGGER.error(e.getMessage(),e);
			versionInfo.append("获取版本号错误：" + e.getMessage());
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		resp.setContentType("text/html; charset=utf-8");
		// The pre element keeps the newline-separated lines apart in the browser.
		resp.getWriter().write("<pre>" + versionInfo.toString() + "</pre>");
	}
}
