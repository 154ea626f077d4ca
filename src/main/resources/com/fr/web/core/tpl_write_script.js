// The write form: cells with an editor are edited in place, the edits go to the server as template
// XML (reportXML, applied to the session before each op), then the toolbar verifies and submits.
var mainEl = {
    url: "#(servletURL)?sessionID=#(sessionID)&op=",
    reportIndex: 0,
    edits: {},
    current: null,

    send: function(op, done) {
        var x = new XMLHttpRequest();
        x.onreadystatechange = function() { if (x.readyState == 4 && done) done(x.responseText); };
        x.open("POST", "#(servletURL)", true);
        x.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
        var body = "sessionID=#(sessionID)&op=" + op;
        var xml = this.reportXML();
        if (xml != null) {
            body += "&reportXML=" + encodeURIComponent(xml);
            this.edits = {};
        }
        x.send(body);
    },

    // the edited cells as a workbook: Report i holds the edits of sheet i
    reportXML: function() {
        var sheets = [], count = 0;
        for (var id in this.edits) {
            var m = /^([A-Z]+)([0-9]+)-([0-9]+)$/.exec(id);
            var col = 0;
            for (var i = 0; i < m[1].length; i++) {
                col = col * 26 + m[1].charCodeAt(i) - 64;
            }
            var e = this.edits[id], r = parseInt(m[3], 10);
            var v = e.value.replace(/\]\]>/g, "]]]]><![CDATA[>");
            sheets[r] = (sheets[r] || "") + "<C c=\"" + (col - 1) + "\" r=\"" + (parseInt(m[2], 10) - 1) + "\"><O"
                + (e.number && v.length > 0 ? " t=\"D\"" : "") + "><![CDATA[" + v + "]]></O></C>";
            count++;
        }
        if (count == 0) {
            return null;
        }
        var xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><WorkBook>";
        for (var s = 0; s < sheets.length; s++) {
            xml += "<Report class=\"com.fr.report.WorkSheet\" name=\"S" + s + "\"><CellElementList>"
                + (sheets[s] || "") + "</CellElementList></Report>";
        }
        return xml + "</WorkBook>";
    },

    reload: function() {
        document.getElementById("content").src = this.url + "write_readcontent&reportIndex=" + this.reportIndex;
    },

    // a click on a cell with an editor puts a text field in it
    edit: function(td) {
        this.current = td;
        if (!td.getAttribute("editor") || td.getElementsByTagName("input").length > 0) {
            return;
        }
        var self = this, doc = td.ownerDocument;
        var input = doc.createElement("input");
        input.value = td.getAttribute("cv") || td.innerText || "";
        input.style.width = "100%";
        var done = function() {
            self.edits[td.id] = { value: input.value, number: td.getAttribute("editor") == "number" };
            td.setAttribute("cv", input.value);
            td.innerHTML = "";
            td.appendChild(doc.createTextNode(input.value));
        };
        input.onblur = done;
        input.onkeydown = function(e) { if ((e || window.event).keyCode == 13) input.blur(); };
        td.innerHTML = "";
        td.appendChild(input);
        input.focus();
    },

    verify: function(done) {
        var self = this;
        this.send("write_verify", function(text) {
            var failed = new Function("return " + text)();
            if (failed.length > 0) {
                var msg = [];
                for (var i = 0; i < failed.length; i++) {
                    msg.push(failed[i].message);
                }
                alert(msg.join("\n"));
            } else if (done) {
                done.call(self);
            } else {
                alert("OK");
            }
        });
    },

    verifyReport: function() {
        this.verify(null);
    },

    verifyAndWriteReport: function() {
        this.verify(function() {
            this.send("dialog_writeContent", function(text) {
                var parts = text.split(",;,");
                alert(parts[0] == "true" ? "Submitted." : "Submit failed.");
                if (parts.length > 1) {
                    new Function(parts[1])();
                }
            });
        });
    },

    // append or delete the row or column of the chosen cell (its ap / del attribute)
    changeData: function(op, attr, dir) {
        var td = this.current;
        if (td == null || td.getAttribute(attr) != dir) {
            alert("Choose a cell that can be " + (attr == "ap" ? "appended" : "deleted") + " by " + dir + ".");
            return;
        }
        var m = /^([A-Z]+)([0-9]+)-/.exec(td.id), col = 0;
        for (var i = 0; i < m[1].length; i++) {
            col = col * 26 + m[1].charCodeAt(i) - 64;
        }
        var self = this;
        this.send(op + "&reportIndex=" + this.reportIndex + "&column=" + (col - 1) + "&row=" + (parseInt(m[2], 10) - 1),
            function(text) {
                if (text.length > 0) {
                    alert(text);
                }
                self.reload();
            });
    },
    appendReportRow: function() { this.changeData("write_appenddata", "ap", "row"); },
    appendReportColumn: function() { this.changeData("write_appenddata", "ap", "col"); },
    deleteReportRow: function() { this.changeData("write_deletedata", "del", "row"); },
    deleteReportColumn: function() { this.changeData("write_deletedata", "del", "col"); },

    // the other buttons run pageEl's handlers (page.html) on mainEl: they open the op after the
    // edits reached the session
    open: function(op) {
        var self = this;
        this.send("write_verify", function() { window.open(self.url + op); });
    }
};

document.getElementById("content").onload = function() {
    var doc = this.contentWindow.document;
    doc.onclick = function(e) {
        var t = (e || window.event).target;
        while (t && t.tagName != "TD") {
            t = t.parentNode;
        }
        if (t && t.id) {
            mainEl.edit(t);
        }
    };
};
