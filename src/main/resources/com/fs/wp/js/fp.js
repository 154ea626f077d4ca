// Shows a reportlet in the page that loads this script
// (<script src="ReportServer?op=fs_emb_reportlet&href=...&taskID=...&title=...">): a titled frame
// of the reportlet's address, placed where the script element stands.
(function() {
    var url = "#(URL)", id = "#(taskID)", title = "#(title)";
    // a parameter that was not given keeps its template name
    if (id == "#" + "(taskID)") { id = ""; }
    if (title == "#" + "(title)") { title = ""; }
    // an address relative to the web application, as the portal's tree gives it
    if (!/^([a-z]+:|\/)/i.test(url)) { url = "#(serverURL)#(contentPath)/" + url; }
    var div = document.createElement("div");
    if (id) { div.id = id; }
    if (title) {
        var h = document.createElement("h3");
        h.appendChild(document.createTextNode(title));
        div.appendChild(h);
    }
    var frame = document.createElement("iframe");
    frame.src = url;
    frame.style.width = "100%";
    frame.style.height = "600px";
    frame.style.border = "0";
    div.appendChild(frame);
    var scripts = document.getElementsByTagName("script");
    var me = document.currentScript || scripts[scripts.length - 1];
    me.parentNode.insertBefore(div, me);
})();
