<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>artnet: Upload</title></head>
<body>
<h1>Upload: ${sessionScope.Userdata.topic.topicName}</h1>
<form id="upload" method="post" action="upload?jQuery-file-uploader=true" enctype="multipart/form-data">
  <input type="hidden" name="jQuery-file-uploader" value="true">
  <p><input type="file" name="userfile"></p>
  <p><button name="send" value="send">Hochladen</button></p>
</form>
<ul id="files"></ul>
<script>
document.getElementById("upload").onsubmit = function (e) {
  e.preventDefault();
  fetch(this.action, {method: "POST", body: new FormData(this)}).then(function (r) { return r.text(); }).then(function (text) {
    var list = document.getElementById("files");
    try {
      JSON.parse(text).files.forEach(function (f) {
        var li = document.createElement("li"), img = document.createElement("img");
        img.src = f.thumbnailUrl;
        li.appendChild(img);
        li.appendChild(document.createTextNode(" " + f.name + " (" + f.size + " Bytes)"));
        list.appendChild(li);
      });
    } catch (err) {
      document.body.innerHTML = text;
    }
  });
};
</script>
</body>
</html>
