// Plain stand-ins for the few Ext classes that the server's config names: each task panel shows
// its title and the tree that its loader URL answers, as nested lists of links.
var Ext = {fs: {}, ux: {}, tree: {}};
Ext.tree.TreeLoader = function(c) { this.url = c.url; };
Ext.tree.AsyncTreeNode = function(c) { this.loader = c.loader; };
Ext.ux.ManagedIframePanel = function(c) { this.title = c.title; this.src = c.defaultSrc; };
Ext.fs.TaskPanel = function(c) { this.title = c.title; this.root = c.root; };
function fsList(nodes) {
    var ul = document.createElement('ul');
    for (var i = 0; i < nodes.length; i++) {
        var li = document.createElement('li'), n = nodes[i];
        if (n.leaf) {
            var a = document.createElement('a');
            a.href = n.href; a.target = 'fs-frame'; a.appendChild(document.createTextNode(n.text));
            li.appendChild(a);
        } else {
            li.appendChild(document.createTextNode(n.text));
            li.appendChild(fsList(n.children));
        }
        ul.appendChild(li);
    }
    return ul;
}
function fsPanel(p) {
    var div = document.createElement('div');
    if (p.title) { var h = document.createElement('h3'); h.appendChild(document.createTextNode(p.title)); div.appendChild(h); }
    if (p.root && p.root.loader) {
        var x = new XMLHttpRequest();
        x.open('GET', p.root.loader.url, false);
        x.send(null);
        div.appendChild(fsList(eval('(' + x.responseText + ')')));
    }
    return div;
}
window.onload = function() {
    var config = #(config);
    var tab = #(tabItems);
    var needLogin = #(needLogin);
    document.getElementById('fs-login').style.display = needLogin ? '' : 'none';
    document.getElementById('fs-user').innerHTML = needLogin ? '' : 'User: #(userName) (#(userID))';
    var nav = document.getElementById('fs-nav'), items = config.items;
    if (items.html) { nav.innerHTML = items.html; } else if (items.length === undefined) { nav.appendChild(fsPanel(items)); } else {
        for (var i = 0; i < items.length; i++) { nav.appendChild(fsPanel(items[i])); }
    }
    var main = document.getElementById('fs-main');
    main.innerHTML = '<iframe name="fs-frame" src="' + (tab ? tab.src : '') + '"></iframe>';
};
