/*
 * Parses "impianto" entries from XML into AvailableImpiantiItem objects. The builder installs its
 * own SAX handler when it is constructed, and the base build() then parses with that handler. Each
 * opening "impianto" element starts a new item, and its child id, agg and stato elements fill that
 * item. The closing element appends the item to the handler's result list, which build() returns.
 */
package com.fenlara.lib.data;

import java.io.Reader;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvailableImpiantiItem extends AvailableItem {

    public String nome;

    public Date dateAgg;

    /**
     * The constructor is private, so only the nested parser handler creates instances.
     */
    private AvailableImpiantiItem() {
    }

    public static class XMLBuilder extends AvailableItem.XMLBuilder {
        public XMLBuilder(Reader reader) {
            super(reader);
            this.handler = new ImpiantoXMLParserHandler();
        }

        public class ImpiantoXMLParserHandler extends AvailableXMLParserContentHandler {
            private AvailableImpiantiItem impianto;
            private String currentValue;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                switch (qName) {
                    // Only "impianto" starts an item here, so actualType keeps the impianti value
                    // set by the base constructor.
                    case "impianto":
                        this.impianto = new AvailableImpiantiItem();
                        break;
                }
            }

            @Override
            public void characters(char[] ch, int start, int length) throws SAXException {
                this.currentValue = new String(ch, start, length).trim();
            }

            @Override
            public void endElement(String uri, String localName, String qName) throws SAXException {
                switch (qName) {
                    case "impianto":
                        // The item goes into the inherited result list, which is the list build()
                        // casts and returns.
                        this.result.add(this.impianto);
                        break;
                    case "id":
                        this.impianto.id = this.currentValue;
                        break;
                    case "agg":
                        this.impianto.agg = this.currentValue;
                        break;
                    case "stato":
                        // Going through setStato also sets availabilityStatus from the numeric
                        // text, not just the raw string.
                        this.impianto.setStato(this.currentValue);
                        break;
                }
            }
        }
    }
}
