/*
 * Base for SAX handlers in the weather package: it turns DefaultHandler's element start, element
 * end and character callbacks into abstract methods that every subclass must implement, which the
 * parser calls in document order, possibly calling characters several times for one text node.
 */
package cn.ralvitor.ecalendar.weather2;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Abstract SAX handler; subclasses implement the element callbacks.
 */
public abstract class XmlParseHandler extends DefaultHandler {

    public XmlParseHandler(Context context) {
    }

    @Override
    public abstract void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException;

    @Override
    public abstract void endElement(String uri, String localName, String qName) throws SAXException;

    @Override
    public abstract void characters(char[] ch, int start, int length) throws SAXException;
}
