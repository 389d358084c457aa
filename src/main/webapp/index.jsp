<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>artnet</title></head>
<body>
<h1>artnet: Anmeldung</h1>
<form method="post" action="login">
  <p>Benutzer: <input type="text" name="user"></p>
  <p>Thema: <input type="text" name="topic"></p>
  <input type="hidden" name="js" id="js" value="false">
  <script>document.getElementById("js").value = "true";</script>
  <p><input type="submit" value="Anmelden"></p>
</form>
</body>
</html>
