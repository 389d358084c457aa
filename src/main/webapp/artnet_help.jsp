<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>artnet: Hilfe</title></head>
<body>
<h1>Hilfe zum Hochladen</h1>
<p>W&auml;hlen Sie eine oder zwei Dateien und klicken Sie auf &bdquo;Hochladen&ldquo;.
Erlaubt sind PDF-, JPEG-, PNG- und TIFF-Dateien. Die Dateien werden dem Thema zugeordnet,
mit dem Sie sich angemeldet haben.</p>
<form method="post" action="upload" enctype="multipart/form-data">
  <button name="back" value="back">Zur&uuml;ck</button>
</form>
</body>
</html>
