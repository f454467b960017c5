/*
 * Parses "pista" entries from XML into AvailablePistaItem objects. The builder installs its own
 * SAX handler, so the base build() parses with it. Each opening "pista" element starts a new item,
 * and its child id, agg and stato elements set its fields. The closing element appends the item to
 * the inherited result list that build() returns.
 */
package com.fenlara.lib.data;

import java.io.Reader;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvailablePistaItem extends AvailableItem {
    /**
     * These fields have the same names as inherited ones and hide them, so the parser writes to
     * these fields and not to AvailableItem's.
     */
    public String agg;
    public String id;
    public String stato;
    public String nome;
    public String idI;
    public Date dateAgg;

    private AvailablePistaItem() {
    }

    public static class XMLBuilder extends AvailableItem.XMLBuilder {
        public XMLBuilder(Reader reader) {
            super(reader);
            // The handler is set here so that build() finds it non-null and uses it instead of
            // creating the base handler.
            this.handler = new PistaXMLParserHandler();
        }

        public class PistaXMLParserHandler extends AvailableXMLParserContentHandler {
            private AvailablePistaItem pista;
            private String currentValue;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                switch (qName) {
                    case "pista":
                        this.pista = new AvailablePistaItem();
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
                    case "pista":
                        this.result.add(this.pista);
                        break;
                    case "id":
                        this.pista.id = this.currentValue;
                        break;
                    case "agg":
                        this.pista.agg = this.currentValue;
                        break;
                    case "stato":
                        // Stored as plain text in the subclass field; setStato is not called, so
                        // availabilityStatus keeps the NO_VALUE set by the base constructor.
                        this.pista.stato = this.currentValue;
                        break;
                }
            }
        }
    }
}
