// Stand-in for the platform's XML reader: parses a text into a DOM document.
package com.torravio.common.helper;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLParser {

    private final Document document;

    public XMLParser(String pXml) throws Exception {
        this.document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(pXml)));
    }

    public Document getDocument() {
        return document;
    }
}
