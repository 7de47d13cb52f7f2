<%@ attribute name="items" type="java.util.List" %>
<%@ attribute name="tool" type="com.zaltedex.common.permission.PermissionToolBase" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<c:forEach var="p" items="${items}">
<li>${p.path} (level ${p.level}) ${p.name} [${p.code}]: ${tool.hasPermission(p.code) ? 'held' : 'not held'}
<c:if test="${not empty p.children}"><ul><t:tree items="${p.children}" tool="${tool}"/></ul></c:if></li>
</c:forEach>
