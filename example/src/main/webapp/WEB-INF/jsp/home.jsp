<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<%@ taglib prefix="t" tagdir="/WEB-INF/tags" %>
<html><body>
<p>User: ${currentUser.userName}</p>
<p>Menu:<c:forEach var="m" items="${menuTool.menus}"><c:if test="${menuTool.hasPermission(m)}">
 <a href="${pageContext.request.contextPath}${m.url}">${menuTool.isSelected(pageContext.request, m) ? '*' : ''}${m.name}</a></c:if></c:forEach></p>
<c:set var="top" value="${menuTool.getSelectedMenuByLevel(pageContext.request, 1)}"/>
<c:if test="${top != null}"><c:forEach var="level" begin="2" end="${menuTool.getMaxLevel(top)}">
<p>Level ${level}:<c:forEach var="m" items="${menuTool.getChildrenHasLevel(top, level)}"><c:if test="${menuTool.hasPermission(m)}">
 <a href="${pageContext.request.contextPath}${m.url}">${menuTool.isSelected(pageContext.request, m) ? '*' : ''}${m.name}</a></c:if></c:forEach></p>
</c:forEach></c:if>
<p>Permissions:</p><ul><t:tree items="${permissions}" tool="${permissionTool}"/></ul>
<c:if test="${permissionTool.hasPermission('person.edit')}"><a href="${pageContext.request.contextPath}/person?name=Ann&amp;age=30">Edit a person</a></c:if>
</body></html>
