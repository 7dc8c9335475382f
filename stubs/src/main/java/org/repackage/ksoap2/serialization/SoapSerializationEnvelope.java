package org.repackage.ksoap2.serialization;

import org.repackage.ksoap2.SoapFault;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (repackaged under org.repackage.ksoap2):
 * writes the request SoapObject as a SOAP 1.1 envelope and reads the answer back into bodyIn.
 * With dotNet set, the request's properties are written in the method's namespace, as .NET
 * services expect.
 */
public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the answer (for a .NET service, the method's Result element).
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public byte[] createRequestData() {
        SoapObject request = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header/><v:Body>");
        writeObject(xml, request, true);
        xml.append("</v:Body></v:Envelope>");
        try {
            return xml.toString().getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void writeObject(StringBuilder xml, SoapObject object, boolean top) {
        xml.append('<').append(object.getName());
        if (top || dotNet) {
            xml.append(" xmlns=\"").append(object.getNamespace()).append('"');
        }
        xml.append('>');
        PropertyInfo info = new PropertyInfo();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            object.getPropertyInfo(i, info);
            if (info.value instanceof SoapObject) {
                writeObject(xml, (SoapObject) info.value, false);
            } else if (info.value == null) {
                xml.append('<').append(info.name).append(" xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>");
            } else {
                xml.append('<').append(info.name).append('>')
                        .append(escape(String.valueOf(info.value)))
                        .append("</").append(info.name).append('>');
            }
        }
        xml.append("</").append(object.getName()).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Reads an answer envelope: a Fault sets bodyIn to a SoapFault, anything else to the body's
     * first element as a SoapObject.
     */
    public void parseResponse(byte[] data) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            NodeList bodies = document.getElementsByTagNameNS(ENV, "Body");
            if (bodies.getLength() == 0) {
                throw new IOException("no SOAP body in the answer");
            }
            Element content = firstElement(bodies.item(0));
            if (content == null) {
                bodyIn = null;
            } else if ("Fault".equals(content.getLocalName())) {
                bodyIn = new SoapFault(childText(content, "faultcode"), childText(content, "faultstring"));
            } else {
                bodyIn = readObject(content);
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static Object readNode(Element element) {
        if (firstElement(element) == null) {
            if ("true".equals(element.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
                return null;
            }
            return new SoapPrimitive(element.getNamespaceURI(), element.getLocalName(), element.getTextContent());
        }
        return readObject(element);
    }

    private static SoapObject readObject(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                object.addProperty(child.getLocalName(), readNode((Element) child));
            }
        }
        return object;
    }

    private static Element firstElement(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        return null;
    }

    private static String childText(Element element, String name) {
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && name.equals(child.getLocalName())) {
                return child.getTextContent();
            }
        }
        return null;
    }
}
