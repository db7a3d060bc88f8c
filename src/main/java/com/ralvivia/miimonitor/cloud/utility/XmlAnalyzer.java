/*
 * Pulls two values out of an XML descriptor file: the text of SoftwarePartNumber as the version
 * and the text of ProgramFileName as the mot file name. getVersionAndMotFileName streams the file
 * through an XmlPullParser, and readText consumes the single event after a matching start tag. A
 * field that is not found keeps the placeholder wrongVal, so callers always receive a result
 * object rather than an exception.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlAnalyzer
{
    private static final String wrongVal = "";

    public static class XmlAnalyzerResult
    {
        public String version = wrongVal;
        public String motfile = wrongVal;
    }

    public static XmlAnalyzerResult getVersionAndMotFileName (@NonNull File file)
    {
        XmlAnalyzerResult result = new XmlAnalyzerResult();
        if ((!file.exists())) return result;

        InputStream ins = null;
        try
        {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            ins = new FileInputStream(file);
            // The reader decodes the bytes as UTF-16 regardless of what the XML prolog declares.
            parser.setInput(new InputStreamReader(ins, "UTF-16"));

            int event = parser.getEventType();
            while (true)
            {
                switch (event)
                {
                    case XmlPullParser.END_DOCUMENT:
                        return result;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // If either tag occurs more than once, the text of its last occurrence
                        // wins.
                        if ("SoftwarePartNumber".equals(tagName))
                            result.version = readText(parser, "SoftwarePartNumber");
                        else if ("ProgramFileName".equals(tagName))
                            result.motfile = readText(parser, "ProgramFileName");
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Parse and I/O errors are only logged, and the partly filled result is returned
            // below.
            UtilLogy.w("WARN", "XmlAnalyzer@getVersionAndMotFileName fail : "  + file.getName());
        } finally {
            if (ins != null) try { ins.close(); } catch (Exception ignored) { }
        }
        return result;
    }

    public static String getVersionXml(@NonNull File file)
    {
        XmlAnalyzerResult o = getVersionAndMotFileName(file);
        return (o != null) ? o.version: wrongVal;
    }

    /**
     * Advances exactly one event. For an element like <ProgramFileName/> that event is END_TAG, so
     * wrongVal is returned; only text directly after the start tag is read.
     */
    private static @NonNull String readText(@NonNull XmlPullParser parser, @NonNull String tagName)
    {
        String text = wrongVal;
        try
        {
            int event = parser.next();
            if (event == XmlPullParser.TEXT)
            {
                text = parser.getText();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return text;
    }

}
