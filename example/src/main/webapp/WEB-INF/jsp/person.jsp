<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<html><body><p>Name: ${person.name}</p><p>Age: ${person.age}</p></body></html>
