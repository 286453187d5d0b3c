package com.quarotro.oa.common;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 附件阅读: turns a downloaded file into an address a WebView can load ({@link #returnPath}).
 * Web pages, plain .txt files and pictures are loaded as they are (file://). Other text files, Word
 * (.docx) and Excel (.xlsx) files become an HTML copy in the cache. "1" means the type cannot be
 * shown (or the file is missing). The work reads the file, so construct it off the main thread.
 */
public class FileReader {

    private static final String TAG = "FileReader";
    /**
     * Namespace of Word body elements; docxToHtml reacts only to elements in it, so same-named
     * elements of other namespaces add nothing.
     */
    private static final String W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";

    private static final String[] DIRECT_TYPES = {"html", "htm", "xhtml", "txt",
            "jpg", "jpeg", "png", "gif", "bmp", "webp"};
    /**
     * Extensions read as text and shown escaped inside a pre block.
     */
    private static final String[] TEXT_TYPES = {"log", "java", "xml", "json", "csv", "md", "ini",
            "conf", "properties", "sql", "js", "css"};

    /** The address for WebView.loadUrl, or "1" when the file cannot be shown. */
    public String returnPath = "1";

    /**
     * All lookup and conversion happen here; afterwards only returnPath is read.
     */
    public FileReader(String path, Activity activity) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // A directory or missing path leaves returnPath at "1".
        if (!file.isFile()) {
            Log.e(TAG, "no such file: " + path);
            return;
        }
        // Lowercased, so "Report.DOCX" takes the docx route.
        String type = extension(file.getName());
        try {
            if (contains(DIRECT_TYPES, type)) {
                returnPath = "file://" + file.getAbsolutePath();
            } else if (contains(TEXT_TYPES, type)) {
                returnPath = writeHtml(activity, file, textToHtml(file));
            } else if ("docx".equals(type)) {
                returnPath = writeHtml(activity, file, docxToHtml(file));
            } else if ("xlsx".equals(type)) {
                returnPath = writeHtml(activity, file, xlsxToHtml(file));
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot read " + path + ": " + e.toString());
            returnPath = "1";
        }
    }

    /**
     * Text after the last dot: "a.tar.gz" gives "gz"; a name without a dot gives "", which matches
     * no list.
     */
    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Exact match; both the lists and the lowercased type are lowercase.
     */
    private static boolean contains(String[] types, String type) {
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** Writes the page into the cache as UTF-8 and returns its file:// address. */
    private static String writeHtml(Activity activity, File source, String body) throws IOException {
        // Copies are named after the source plus ".html", so opening a file with the same name
        // again overwrites the earlier copy.
        File dir = new File(activity.getCacheDir(), "readfile");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, source.getName() + ".html");
        // Written as UTF-8 to agree with the meta charset in the header.
        Writer writer = new OutputStreamWriter(new FileOutputStream(out), "UTF-8");
        try {
            writer.write("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                    + "<style>table{border-collapse:collapse}td{border:1px solid #999;padding:4px}</style>"
                    + "</head><body>");
            writer.write(body);
            writer.write("</body></html>");
        } finally {
            writer.close();
        }
        return "file://" + out.getAbsolutePath();
    }

    private static String textToHtml(File file) throws IOException {
        StringBuilder text = new StringBuilder();
        // The charset comes from Encoding.getCharset, so text without a byte order mark is read as
        // UTF-8 when it decodes cleanly and as GBK otherwise.
        Reader reader = new InputStreamReader(new FileInputStream(file), Encoding.getCharset(file.getAbsolutePath()));
        try {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                text.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        // A byte order mark survives decoding as U+FEFF; it is dropped so it does not appear at
        // the top of the page.
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text.deleteCharAt(0);
        }
        // Escaping turns markup characters into entities so the file shows as text; pre-wrap keeps
        // its line breaks and spaces but wraps long lines.
        return "<pre style=\"white-space:pre-wrap\">" + TextUtils.htmlEncode(text.toString()) + "</pre>";
    }

    /** Paragraphs, line breaks and tables of word/document.xml. */
    private static String docxToHtml(File file) throws Exception {
        // A .docx is a zip whose body lives in word/document.xml; without that entry the file is
        // rejected.
        ZipFile zip = new ZipFile(file);
        try {
            XmlPullParser parser = parser(zip, "word/document.xml");
            if (parser == null) {
                throw new IOException("not a Word document");
            }
            StringBuilder html = new StringBuilder();
            // True only between a w:t start and end, so text outside w:t elements is not copied.
            boolean inText = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Handled Word elements map to HTML: p to p, tbl, tr and tc to table, tr and td,
                // tab to an em space and br to a line break; other elements such as runs add only
                // their text.
                if (event == XmlPullParser.START_TAG && W_NS.equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if ("p".equals(name)) {
                        html.append("<p>");
                    } else if ("t".equals(name)) {
                        inText = true;
                    } else if ("tab".equals(name)) {
                        html.append("&emsp;");
                    } else if ("br".equals(name)) {
                        html.append("<br>");
                    } else if ("tbl".equals(name)) {
                        html.append("<table>");
                    } else if ("tr".equals(name)) {
                        html.append("<tr>");
                    } else if ("tc".equals(name)) {
                        html.append("<td>");
                    }
                } else if (event == XmlPullParser.END_TAG && W_NS.equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if ("p".equals(name)) {
                        html.append("</p>");
                    } else if ("t".equals(name)) {
                        inText = false;
                    } else if ("tbl".equals(name)) {
                        html.append("</table>");
                    } else if ("tr".equals(name)) {
                        html.append("</tr>");
                    } else if ("tc".equals(name)) {
                        html.append("</td>");
                    }
                } else if (event == XmlPullParser.TEXT && inText) {
                    // One w:t may arrive as several TEXT events; each piece is escaped and
                    // appended.
                    html.append(TextUtils.htmlEncode(parser.getText()));
                }
            }
            return html.toString();
        } finally {
            zip.close();
        }
    }

    /** Every sheet as a titled table, in workbook order. */
    private static String xlsxToHtml(File file) throws Exception {
        ZipFile zip = new ZipFile(file);
        try {
            // Read first because cells of type "s" store only an index into this list.
            List<String> shared = sharedStrings(zip);

            // relationship id -> sheet part
            Map<String, String> targets = new HashMap<String, String>();
            // Maps each relationship Id to a part path. A relative target is under xl/, so
            // "worksheets/sheet1.xml" becomes "xl/worksheets/sheet1.xml"; a target starting with a
            // slash just loses the slash.
            XmlPullParser rels = parser(zip, "xl/_rels/workbook.xml.rels");
            if (rels != null) {
                for (int event = rels.getEventType(); event != XmlPullParser.END_DOCUMENT; event = rels.next()) {
                    if (event == XmlPullParser.START_TAG && "Relationship".equals(rels.getName())) {
                        String target = attribute(rels, "Target");
                        if (target != null) {
                            target = target.startsWith("/") ? target.substring(1) : "xl/" + target;
                            targets.put(attribute(rels, "Id"), target);
                        }
                    }
                }
            }
            XmlPullParser workbook = parser(zip, "xl/workbook.xml");
            if (workbook == null) {
                throw new IOException("not an Excel workbook");
            }
            StringBuilder html = new StringBuilder();
            for (int event = workbook.getEventType(); event != XmlPullParser.END_DOCUMENT; event = workbook.next()) {
                if (event == XmlPullParser.START_TAG && "sheet".equals(workbook.getName())) {
                    // The sheet's relationship reference is found by local name "id", since
                    // namespace processing strips its prefix; a sheet without a mapped or present
                    // part is skipped.
                    String part = targets.get(attribute(workbook, "id"));
                    XmlPullParser sheet = part == null ? null : parser(zip, part);
                    if (sheet != null) {
                        // The sheet name is escaped and written as a heading above its table.
                        html.append("<h3>").append(TextUtils.htmlEncode(String.valueOf(attribute(workbook, "name"))))
                                .append("</h3>");
                        appendSheet(html, sheet, shared);
                    }
                }
            }
            return html.toString();
        } finally {
            zip.close();
        }
    }

    /**
     * Entries follow the order of si elements, so a list index equals the index a cell stores; a
     * workbook with no shared-string part gives an empty list.
     */
    private static List<String> sharedStrings(ZipFile zip) throws Exception {
        List<String> strings = new ArrayList<String>();
        XmlPullParser parser = parser(zip, "xl/sharedStrings.xml");
        if (parser == null) {
            return strings;
        }
        StringBuilder current = null;
        boolean inText = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                if ("si".equals(parser.getName())) {
                    current = new StringBuilder();
                } else if ("t".equals(parser.getName())) {
                    inText = true;
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("si".equals(parser.getName()) && current != null) {
                    strings.add(current.toString());
                    current = null;
                } else if ("t".equals(parser.getName())) {
                    inText = false;
                }
            } else if (event == XmlPullParser.TEXT && inText && current != null) {
                // Text of every t inside one si is joined, so a string split into formatted runs
                // comes out whole.
                current.append(parser.getText());
            }
        }
        return strings;
    }

    /**
     * Writes one HTML table per sheet; column counts the cells already written in the current row
     * so gaps can be padded.
     */
    private static void appendSheet(StringBuilder html, XmlPullParser parser, List<String> shared) throws Exception {
        html.append("<table>");
        int column = 0;
        String cellType = null;
        StringBuilder value = null;
        boolean inValue = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("row".equals(name)) {
                    html.append("<tr>");
                    column = 0;
                } else if ("c".equals(name)) {
                    // Empty cells are absent from the file: pad up to this cell's column.
                    int target = columnIndex(attribute(parser, "r"));
                    for (; column < target; column++) {
                        html.append("<td></td>");
                    }
                    // "s" means a shared string and "b" a boolean; other or absent types show the
                    // raw value.
                    cellType = attribute(parser, "t");
                    value = new StringBuilder();
                } else if ("v".equals(name) || "t".equals(name)) {
                    // v holds a stored value and t an inline string's text; other children, such
                    // as a formula, are not collected.
                    inValue = true;
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("row".equals(name)) {
                    html.append("</tr>");
                } else if ("c".equals(name) && value != null) {
                    html.append("<td>").append(TextUtils.htmlEncode(cellText(cellType, value.toString(), shared)))
                            .append("</td>");
                    column++;
                    value = null;
                } else if ("v".equals(name) || "t".equals(name)) {
                    inValue = false;
                }
            } else if (event == XmlPullParser.TEXT && inValue && value != null) {
                value.append(parser.getText());
            }
        }
        html.append("</table>");
    }

    private static String cellText(String type, String raw, List<String> shared) {
        if ("s".equals(type)) {
            try {
                int index = Integer.parseInt(raw.trim());
                // An index out of range gives an empty cell; a value that is not a number is shown
                // as it is.
                return index >= 0 && index < shared.size() ? shared.get(index) : "";
            } catch (NumberFormatException e) {
                return raw;
            }
        }
        if ("b".equals(type)) {
            // Booleans are stored as 1 or 0.
            return "1".equals(raw.trim()) ? "TRUE" : "FALSE";
        }
        // Numbers and other types appear as stored, without the sheet's number formats.
        return raw;
    }

    /** "C7" gives 2; a missing reference gives 0. */
    private static int columnIndex(String reference) {
        if (reference == null) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < reference.length(); i++) {
            char c = Character.toUpperCase(reference.charAt(i));
            if (c < 'A' || c > 'Z') {
                break;
            }
            // Letters are read as base 26 with A=1 until the first non-letter: "AA3" gives
            // 1*26+1=27, and 27-1 is 26; a reference starting with a digit gives 0.
            index = index * 26 + (c - 'A' + 1);
        }
        return Math.max(index - 1, 0);
    }

    /** Attribute by local name, whatever its namespace. */
    private static String attribute(XmlPullParser parser, String name) {
        // Matching ignores the namespace, so "id" also finds r:id.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /**
     * Returns null for a missing entry; callers treat that as an unrecognised file or skip the
     * sheet.
     */
    private static XmlPullParser parser(ZipFile zip, String entryName) throws Exception {
        ZipEntry entry = zip.getEntry(entryName);
        if (entry == null) {
            return null;
        }
        // The whole part is read first so the zip can be closed by the caller at any time.
        InputStream in = zip.getInputStream(entry);
        byte[] data;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            data = buffer.toByteArray();
        } finally {
            in.close();
        }
        XmlPullParser parser = Xml.newPullParser();
        // Needed for getName to return local names and for getNamespace to work in the Word check
        // against W_NS.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // Every part is parsed with UTF-8 given as its encoding.
        parser.setInput(new ByteArrayInputStream(data), "UTF-8");
        return parser;
    }
}
