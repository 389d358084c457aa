<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>artnet: Upload</title></head>
<body>
<h1>Upload: ${sessionScope.Userdata.topic.topicName}</h1>
<form method="post" action="upload" enctype="multipart/form-data" accept-charset="UTF-8">
  <input type="hidden" name="UPLOADID" value="${sessionScope.Userdata.topic.topicName}">
  <p>Datei 1: <input type="file" name="userfile1"></p>
  <p>Datei 2: <input type="file" name="userfile2"></p>
  <p>Dateiname: <input type="text" name="fileName">
     Pagina: <input type="text" name="mypagina">
     Pfad: <input type="text" name="filePath"></p>
  <p><button name="send" value="send">Hochladen</button>
     <button name="cancel" value="cancel">Abbrechen</button>
     <button name="menu-selected-help" value="help">Hilfe</button>
     <button name="menu-selected-home" value="home">Start</button>
     <button name="menu-selected-logout" value="logout">Abmelden</button>
     <button name="lang" value="German">Deutsch</button>
     <button name="lang" value="English">English</button></p>
</form>
<p>Hochgeladen: ${sessionScope.Uploaddata.uploadList}</p>
</body>
</html>
