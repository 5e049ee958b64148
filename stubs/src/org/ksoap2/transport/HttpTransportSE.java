/*
 * Stand-in for the ksoap2 library (not served by any registry), written for this app: it
 * serializes the envelope as SOAP 1.1, POSTs it and parses the answer into bodyIn.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private final String url;
    private String xmlVersionTag = "";

    /** Kept for the callers; this transport does not record dumps. */
    public boolean debug;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void setXmlVersionTag(String tag) {
        xmlVersionTag = tag;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        StringBuilder xml = new StringBuilder(xmlVersionTag);
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        SoapObject body = (SoapObject) envelope.bodyOut;
        xml.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(body.getNamespace()).append("\">");
        write(xml, body);
        xml.append("</n0:").append(body.getName()).append(">");
        xml.append("</v:Body></v:Envelope>");
        byte[] request = xml.toString().getBytes("UTF-8");

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            envelope.bodyIn = parse(in, status);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The request element is qualified with its namespace; a property is qualified when it has
     * a namespace of its own.
     */
    private static void write(StringBuilder xml, SoapObject object) {
        // Values are written as bare text, without the i:type attributes ksoap2 adds by default.
        for (PropertyInfo property : object.getProperties()) {
            String childTag = property.namespace == null ? property.name : "n0:" + property.name;
            xml.append("<").append(childTag).append(">");
            if (property.value instanceof SoapObject) {
                write(xml, (SoapObject) property.value);
            } else if (property.value != null) {
                xml.append(property.value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
            }
            xml.append("</").append(childTag).append(">");
        }
    }

    private static Object parse(InputStream in, int status) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("HTTP " + status + ": unreadable SOAP answer", e);
        }
        Element body = firstChild(document.getDocumentElement());
        while (body != null && !"Body".equals(body.getLocalName())) {
            body = nextSibling(body);
        }
        Element result = body == null ? null : firstChild(body);
        if (result == null) {
            throw new IOException("HTTP " + status + ": SOAP answer without a body");
        }
        // A fault is thrown as IOException, while ksoap2 stores a SoapFault in bodyIn.
        if ("Fault".equals(result.getLocalName())) {
            throw new IOException("SOAP fault: " + result.getTextContent());
        }
        return toSoap(result);
    }

    private static Object toSoap(Element element) {
        if (firstChild(element) == null) {
            return new SoapPrimitive(element.getTextContent());
        }
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Element child = firstChild(element); child != null; child = nextSibling(child)) {
            PropertyInfo info = new PropertyInfo();
            info.setName(child.getLocalName());
            info.setNamespace(child.getNamespaceURI());
            info.setValue(toSoap(child));
            object.addProperty(info);
        }
        return object;
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && !(child instanceof Element)) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element nextSibling(Node node) {
        Node next = node.getNextSibling();
        while (next != null && !(next instanceof Element)) {
            next = next.getNextSibling();
        }
        return (Element) next;
    }
}
