<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<html><body><h1>Bad request</h1><p>${message}</p></body></html>
