/*
 * Answers full-text searches over HTML documentation with Lucene. dealWithRequest maps op
 * lucene_user or lucene_server to one of two document sets. searchDOC places the index under the
 * environment home and finds the documents under the <APP_NAME>_HOME system property, then
 * rebuilds the index when it is missing or older than the documents' index.html. It then runs the
 * query against the contents field and writes the hits as a JSON-like array of tree nodes.
 * addIndexDoc walks the documents directory recursively, and FileReaderAll loads each page as GBK
 * text.
 */
package com.fr.web.core;

import com.fr.util.Consts;
import com.fr.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.html.HTMLParser;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class LuceneDealWith {
    /**
     * Type codes passed to searchDOC; they are only compared, never stored.
     */
    private static int USER = 0;
    private static int SERVER = 1;

    /**
     * @param req  请求
     * @param res  响应
     * @throws Exception 可能出现的异常
     */
    public static void dealWithRequest(HttpServletRequest req,
                                       HttpServletResponse res)
            throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");

        // Any other op value writes nothing and leaves the response untouched.
        if ("lucene_user".equals(op)) {
            searchDOC(req, res, USER);
        } else if ("lucene_server".equals(op)) {
            searchDOC(req, res, SERVER);
        }
    }

    private static void searchDOC(HttpServletRequest req,
                                  HttpServletResponse res, int type)
            throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);

        String indexPath = "";
        if (type == USER) {
            // 获得当前环境路径,避免路径转换乱码
            indexPath = Consts.getEnvHome() + File.separator + "document" + File.separator + "userIndex";
        } else if (type == SERVER) {
            // 获得当前环境路径,避免路径转换乱码
            indexPath = Consts.getEnvHome() + File.separator + "document" + File.separator + "serverIndex";
        }

        // Use the StandardAnalyzer
        StandardAnalyzer analyzer = new StandardAnalyzer();

        // Stays "" when the property is unset; new File("") is not a directory, so the check below
        // returns early.
        String documents = "";
        // 文档目录取自系统属性 <APP_NAME>_HOME
        String basePath = System.getProperty(Consts.APP_NAME + "_HOME");
        if (basePath != null) {
            if (type == USER) {
                documents = basePath + "/WebReport/document/user";
            } else if (type == SERVER) {
                documents = basePath + "/WebReport/document/server";
            }
        }

        String queryStr = WebUtils.getHTTPRequestParameter(req, "query");
        // The query is required; the exception is thrown before anything is written.
        if (queryStr == null) {
            throw new ServletException("no query specified.");
        }

        // no documents folder (no property): nothing is found, and no empty index is kept
        if (!new File(documents).isDirectory()) {
            out.close();
            return;
        }
        File file = new File(indexPath);
        // 如果未构建索引或索引非最新的
        if (!file.exists() || file.lastModified() < new File(documents, "index.html").lastModified()) {
            // 清空索引目录
            Utils.deleteFile(file);
            // The true argument creates a fresh index, replacing whatever the directory held.
            IndexWriter writer = new IndexWriter(indexPath, analyzer, true);
            writer.setMergeFactor(100);
            writer.setMaxMergeDocs(100);
            // Only the first 5000 terms of each page are indexed.
            writer.setMaxFieldLength(5000);
            // Starting from an empty relative path makes each document's path2 its path below the
            // documents root (see addIndexDoc).
            addIndexDoc(new File(documents), writer, "");
            writer.optimize();
            writer.close();
        }
        // Build a Query object
        IndexSearcher searcher = new IndexSearcher(indexPath);

        try {
            // The default field is contents, the only tokenized field written by addIndexDoc.
            Query query = new QueryParser("contents", analyzer).parse(queryStr);

            Hits hits = searcher.search(query);
            int numResults = hits.length();

            if (numResults != 0) {
                out.println("[");
                for (int i = 0; i < numResults; i++) {
                    Document doc = hits.doc(i);
                    String title = doc.get("title");
                    String path = doc.get("path");
                    // Drops the 11-character prefix "../webapps/", so ../webapps/WebReport/a.html
                    // is opened as WebReport/a.html relative to the working directory.
                    if (null != path && path.startsWith("../webapps/")) {
                        path = path.substring(11);
                    }
                    // The title is re-read from the page itself, since addIndexDoc stores no title
                    // field and doc.get("title") yields null.
                    BufferedReader reader = new BufferedReader(new FileReader(path));
                    try {
                        HTMLParser htmlParser = new HTMLParser(reader);
                        title = htmlParser.getTitle();
                    } finally {
                        reader.close();
                    }
                    System.err.println("doctitle=" + title);
                    // A comma precedes every entry but the first; when there are no hits not even
                    // "[]" is written.
                    if (i != 0) {
                        out.println(",");
                    }
                    String path2 = doc.get("path2");
                    // Each hit becomes a leaf tree node whose text is the page title and whose
                    // href is the relative path2.
                    out.println("{text:'" + title + "'," +
                            "href:'" + path2 + "',iconCls:'icon-page',leaf:true,expandable:false}");
                }
                out.println("]");
            }
        } catch (ParseException e) {
            // An unparsable query is only printed, leaving the response body empty.
            e.printStackTrace();
        }
        if (searcher != null) {
            searcher.close();
        }
        out.flush();
        out.close();
    }

    /**
     * Indexes the file when it ends in .html or .htm and is not index.html, then recurses into its
     * children whatever its type; listFiles returns null for plain files, which ends the
     * recursion. path carries the relative path with a leading slash: for a/b.html under the root
     * it is "/a/b.html", so path2 becomes "a/b.html".
     */
    private static void addIndexDoc(File file, IndexWriter writer, String path) throws Exception {
        if ((file.getName().endsWith(".html") ||
                file.getName().endsWith(".htm")) && !file.getName().equals("index.html")) {
            // Pages are always decoded as GBK.
            String content = FileReaderAll(file.getCanonicalPath(), "GBK");
            Document doc = new Document();
            // path is stored only for re-reading the title, path2 only as the link target;
            // contents is tokenized and stored with term vectors.
            Field pathField = new Field("path", file.getPath(), Field.Store.YES, Field.Index.NO);
            Field path2Field = new Field("path2", path.substring(1), Field.Store.YES, Field.Index.NO);
            Field contentsField = new Field("contents", content, Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.WITH_POSITIONS_OFFSETS);
            doc.add(pathField);
            doc.add(path2Field);
            doc.add(contentsField);
            writer.addDocument(doc);
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                addIndexDoc(files[i], writer, path + "/" + files[i].getName());
            }
        }
    }

    /**
     * Reads the whole file line by line, ending every line, including the last, with a single "\n"
     * whatever the original line ending.
     */
    public static String FileReaderAll(String fileName, String charset) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), charset));
        String line = new String();
        String content = new String();
        while ((line = reader.readLine()) != null) {
            content = content + line + "\n";
        }
        reader.close();
        return content;
    }
}
