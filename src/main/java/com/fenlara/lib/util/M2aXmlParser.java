package com.fenlara.lib.util;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The type M2a xml parser.
 */
public class M2aXmlParser {
    private XmlPullParser parser;
    private InputStream input;

    /**
     * Start document int.
     */
    public static final int START_DOCUMENT = 0;
    /**
     * End document int.
     */
    public static final int END_DOCUMENT = 1;
    /**
     * Start tag int.
     */
    public static final int START_TAG = 2;
    /**
     * End tag int.
     */
    public static final int END_TAG = 3;

    /**
     * Instances come only from M2aXmlBuilder.build, which also sets the input.
     */
    private M2aXmlParser() {
        parser = Xml.newPullParser();
    }

    /**
     * Close stream.
     *
     * @throws IOException the io exception
     */
    public void closeStream() throws IOException {
        // Closes the stream passed to build. The parser never closes it, so callers must call this
        // when done.
        if (input != null) {
            input.close();
        }
    }

    /**
     * Gets attribute value.
     *
     * @param namespace     the namespace
     * @param attributeName the attribute name
     * @return the attribute value
     */
    public String getAttributeValue(String namespace, String attributeName) {
        return parser.getAttributeValue(namespace, attributeName);
    }

    /**
     * Gets event type.
     *
     * @return the event type
     * @throws XmlPullParserException the xml pull parser exception
     */
    public int getEventType() throws XmlPullParserException {
        return parser.getEventType();
    }

    /**
     * Next text string.
     *
     * @return the string
     * @throws IOException            the io exception
     * @throws XmlPullParserException the xml pull parser exception
     */
    public String nextText() throws IOException, XmlPullParserException {
        // The current event must be START_TAG, or XmlPullParser throws.
        return parser.nextText();
    }

    private void setInput(InputStream inputStream, String encoding) throws XmlPullParserException {
        parser.setInput(inputStream, encoding);
    }

    /**
     * Get name string.
     *
     * @return the string
     */
    public String getName() {
        return parser.getName();
    }

    /**
     * Next int.
     *
     * @return the int
     * @throws IOException            the io exception
     * @throws XmlPullParserException the xml pull parser exception
     */
    public int next() throws IOException, XmlPullParserException {
        return parser.next();
    }

    /**
     * The type M2a xml builder.
     */
    public static class M2aXmlBuilder {

        /**
         * Build m 2 a xml parser.
         *
         * @param inputStream the input stream
         * @return the m 2 a xml parser
         * @throws XmlPullParserException the xml pull parser exception
         */
        public static M2aXmlParser build(InputStream inputStream) throws XmlPullParserException {
            M2aXmlParser parser = new M2aXmlParser();
            parser.input = inputStream;
            // A null encoding makes the parser detect the encoding from the document itself.
            parser.setInput(inputStream, null);
            return parser;
        }
    }
}
