/*
 * Holds one availability entry, with an id, the agg text, the stato text and the enum status
 * derived from it, and parses lists of such entries from XML with SAX. XMLBuilder wraps a Reader,
 * and build() attaches the handler to an XMLReader, parses, and returns the handler's result list.
 * Opening "impianto" or "pista" elements start an item with the matching TYPE, child elements fill
 * it, and the closing tag appends it. Subclass builders replace the handler so that they produce
 * their own item types.
 */
package com.fenlara.lib.data;

import android.util.Log;

import com.fenlara.lib.widget.AvailableView;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AvailableItem {


    public AvailableItem() {
        stato = "...";
        availabilityStatus = AvailableView.AVAILABILITY_STATUS.NO_VALUE;
        actualType = TYPE.impianti;
    }

    private static final String TAG = "AvailableItem";

    public String id;

    public String getStato() {
        return stato;
    }

    /**
     * Stores the raw text, then uses it as an ordinal into AVAILABILITY_STATUS: "2" selects
     * values()[2], the third constant. Non-numeric text is logged, availabilityStatus is left
     * unchanged, and stato still keeps the text.
     */
    public void setStato(String stato) {
        this.stato = stato;
        try {
            availabilityStatus = AvailableView.AVAILABILITY_STATUS.values()[Integer.parseInt(this.stato)];
        } catch (NumberFormatException e){
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    private String stato;
    public AvailableView.AVAILABILITY_STATUS availabilityStatus;


    public String agg;

    public TYPE actualType;

    /**
     * Records which XML element an item came from: impianti for "impianto" and piste for "pista".
     */
    enum TYPE {
        impianti,
        piste
    }

    public static class XMLBuilder {

        protected Reader reader;

        protected AvailableXMLParserContentHandler handler;

        protected List<AvailableItem> result;

        /**
         * One handler instance holds state for the whole parse: item is the entry being built, and
         * child elements write into it until its closing tag adds it to result.
         */
        public class AvailableXMLParserContentHandler extends DefaultHandler {
            private AvailableItem item;
            private String currentValue;
            public List<AvailableItem> result;

            public AvailableXMLParserContentHandler() {
                this.result = new ArrayList<>();
            }

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                switch (qName) {
                    case "impianto":
                        this.item = new AvailableItem();
                        this.item.actualType = TYPE.impianti;
                        break;
                    case "pista":
                        this.item = new AvailableItem();
                        this.item.actualType = TYPE.piste;
                        break;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                // Only the trimmed text of the latest call is kept, and endElement reads it when a
                // child tag closes.
                this.currentValue = new String(ch, start, length).trim();
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                // The id, agg and stato cases assume that an entry element has already opened and
                // set item.
                switch (qName) {
                    case "impianto":
                        this.result.add(this.item);
                        break;
                    case "pista":
                        this.result.add(this.item);
                        break;
                    case "id":
                        this.item.id = this.currentValue;
                        break;
                    case "agg":
                        this.item.agg = this.currentValue;
                        break;
                    case "stato":
                        this.item.setStato(this.currentValue);
                        break;
                }
            }
        }

        public XMLBuilder(Reader reader) {
            this.reader = reader;
        }

        /**
         * The list is cast without a check, so the caller's T must match the items the installed
         * handler creates, for example AvailablePistaItem with the pista builder.
         */
        @SuppressWarnings({"unchecked", "WeakerAccess"})
        public <T extends AvailableItem> List<T> build() throws ParserConfigurationException, SAXException, IOException {
            XMLReader myReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // A subclass builder installs its own handler in its constructor; only the base one
            // is made here.
            if (handler == null) handler = new AvailableXMLParserContentHandler();
            myReader.setContentHandler(handler);
            InputSource ins = new InputSource(reader);
            myReader.parse(ins);
            return (List<T>) ((AvailableXMLParserContentHandler) myReader.getContentHandler()).result;
        }
    }
}
