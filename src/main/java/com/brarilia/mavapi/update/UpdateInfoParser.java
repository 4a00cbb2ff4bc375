/*
 * Turns the update information XML into a ModuleEntry holding a FileEntry per listed file.
 * verifyAndParseFile checks the file's integrity through SecurityCheck, reads it as UTF-8 and
 * hands the text to parse. parse finds the first MODULE inside UPDATE, readModule collects its
 * attributes and FILE children, and readFileEntry fills a FileEntry.Builder from each file's child
 * elements. Every reader leaves the parser on the end tag of the element it consumed; the
 * enclosing loops rely on this.
 */
package com.brarilia.mavapi.update;

import android.util.Xml;

import com.brarilia.mavapi.update.model.FileEntry;
import com.brarilia.mavapi.update.model.ModuleEntry;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import okio.BufferedSource;
import okio.Okio;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class parses the update information XML
 */
public class UpdateInfoParser {

    // We don't use namespaces
    public static final String namespace = null;

    /**
     * Parses the module information from the provided string
     */
    public static ModuleEntry parse(String in) throws ParseException {
        StringReader strm = new StringReader(in);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(strm);
            // Moves to the first start tag, skipping any prolog, so require can check that the
            // root is UPDATE.
            parser.nextTag();

            parser.require(XmlPullParser.START_TAG, namespace, "UPDATE");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("MODULE")) {
                    // Only the first MODULE is read; any later ones are ignored.
                    return readModule(parser);
                } else {
                    skip(parser);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Falls through to the ParseException below
        } finally {
            strm.close();
        }
        // Reached when parsing fails or when UPDATE ends without a MODULE, so both cases give the
        // same ParseException with offset 0.
        throw new ParseException("Can't parse module information", 0);
    }

    // Parses single module info note
    public static ModuleEntry readModule(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, namespace, "MODULE");

        Map<String, FileEntry> fileEntries = new HashMap<>();
        String moduleName = "";
        String vdfDate = null;
        // The module name comes from the NAME attribute, replacing the empty default.
        moduleName = parser.getAttributeValue(null, "NAME");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("VdfDate")) {
                vdfDate = parser.getAttributeValue(null, "value");
                // VdfDate carries its value in an attribute, so nextTag moves to its end tag
                // rather than reading text.
                parser.nextTag();
            } else if (name.equals("FILE")) {
                FileEntry fileEntry = readFileEntry(parser);
                // Entries are keyed by file name, so a repeated name keeps the last entry.
                fileEntries.put(fileEntry.name, fileEntry);
            } else {
                skip(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, namespace, "MODULE");
        return new ModuleEntry(moduleName, vdfDate, fileEntries);
    }

    // Parses single file entry from the info note
    public static FileEntry readFileEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        FileEntry.Builder builder = new FileEntry.Builder();
        parser.require(XmlPullParser.START_TAG, namespace, "FILE");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            switch (name) {
                // The cases that break read an attribute and then reach the nextTag call after the
                // switch, which moves to the element's end tag.
                case "NAME":
                    builder.setName(parser.getAttributeValue(null, "value"));
                    break;
                case "ZIPMD5":
                    builder.setZipMd5(parser.getAttributeValue(null, "value"));
                    break;
                case "FILEMD5":
                    builder.setFileMd5(parser.getAttributeValue(null, "value"));
                    break;
                case "ZIPSIZE":
                    builder.setZipSize(Long.parseLong(parser.getAttributeValue(null, "value")));
                    break;
                case "FILESIZE":
                    builder.setFileSize(Long.parseLong(parser.getAttributeValue(null, "value")));
                    break;
                case "VdfVersion":
                    builder.setVdfVersion(readText(parser));
                    // readText already stops on the end tag, so calling nextTag again would
                    // consume the parent's next event.
                    continue;    // we call nextTag() inside readText()
                case "VdfDate":
                    builder.setVdfDate(readText(parser));
                    continue;
                case "ReqMinEngine":
                    builder.setReqMinEngine(readText(parser));
                    continue;
                case "CHECKSUM":
                    String type = parser.getAttributeValue("", "type");
                    String algo = parser.getAttributeValue("", "algorithm");
                    String value = parser.getAttributeValue("", "value");
                    // Only SHA256 checksums are stored; the type attribute chooses the file, zip
                    // or PE field. An unknown type is skipped and skip leaves the parser on that
                    // element's end tag.
                    if (!type.isEmpty() && !algo.isEmpty() && !value.isEmpty() && algo.equals("SHA256")) {
                        switch (type) {
                            case "FILE":
                                builder.setFileSha256(value);
                                break;
                            case "ZIP":
                                builder.setZipSha256(value);
                                break;
                            case "PEFILE":
                                builder.setPeFileSha256(value);
                                break;
                            default:
                                skip(parser);
                                continue;
                        }
                        break;
                    }
                    // otherwise the element is skipped like an unknown one
                default:
                    skip(parser);
                    continue;
            }
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, "FILE");
        return builder.build();
    }

    // Returns the trimmed text of the current element
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // An element with no text gives "", and next() has then already moved onto the following
        // event, usually the end tag.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText().trim();
            parser.nextTag();
        }
        return result;
    }

    /**
     * Consumes the current element and all its descendants by depth counting: for <a><b/></a>
     * depth goes 1, 2, 1, 0. It stops on the matching end tag and throws when not started on a
     * start tag.
     */
    public static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Verifies the integrity of the provided file with native code and returns a parsed
     * object
     */
    public static ModuleEntry verifyAndParseFile(File infoFile) throws IOException, ParseException {

        // check first if file exists
        if (!infoFile.exists()) {
            // A missing file is not an error; it gives an empty module with no files.
            return new ModuleEntry("", "", new HashMap<>());
        }

        // SecurityCheck
        try {
            if (!SecurityCheck.checkIntegrity(infoFile.getAbsolutePath())) {
                throw new FailedValidationException("Validation failed for info file " + infoFile.getAbsolutePath());
            }
        } catch (UnsatisfiedLinkError e) {
            throw new ExceptionInInitializerError("Mavapi was not initialized successfully");
        }

        String module;
        // The source is closed by try-with-resources even if the read fails.
        try (BufferedSource fileSource = Okio.buffer(Okio.source(infoFile))) {
            module = fileSource.readUtf8();
        }

        return UpdateInfoParser.parse(module);

    }
}
