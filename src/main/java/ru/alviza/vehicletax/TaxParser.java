/*
 * Wraps an XML rate table parsed once into a DOM and answers lookups with XPath queries against
 * it. It supplies region labels and transport-type names for the spinners. It maps a type's
 * display name to its element tag. Rates are found under /VehicleTax/regions/region[@id]/<type
 * tag>/value rows bounded by age and value ranges. The type tag from GetTransportTypeId becomes a
 * path step in both GetTax and IsNeedAge.
 */
package ru.alviza.vehicletax;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class TaxParser {

    private Document dom = null;
    private XPath xPathParser = null;

    public TaxParser(InputStream xmlRates) {
        try {
            dom = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlRates);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        xPathParser = XPathFactory.newInstance().newXPath();
    }

    /**
     * Each call compiles its expression anew. On an XPath error, it prints the trace and returns
     * null.
     */
    public NodeList getNodes(String xPathExpression) {
        NodeList nodes = null;
        try {
            XPathExpression compiledExpression = xPathParser.compile(xPathExpression);
            nodes = (NodeList) compiledExpression.evaluate(dom, XPathConstants.NODESET);
        } catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        return nodes;
    }

    private String[] GetAttributeListOfNodes(String xPathExpression, String attributeName) {
        NodeList nodes = getNodes(xPathExpression);
        String[] attributes = new String[nodes.getLength()];
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            attributes[i] = el.getAttribute(attributeName);
        }
        return attributes;
    }

    public String[] getRegionsList() {
        NodeList nodes = getNodes("/VehicleTax/regions/region");
        String[] regions = new String[nodes.getLength()];
        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);
            // The "[id] name" shape is relied on by TaxCalculator, which slices the id back out by
            // character position.
            regions[i] = String.format("[%s] %s", el.getAttribute("id"), el.getAttribute("name"));
        }
        return regions;
    }

    public String[] getTransportTypes() {
        return GetAttributeListOfNodes("/VehicleTax/TransportTypes/*", "name");
    }

    public String GetTransportTypeId(String transportTypeName) {
        // Returns the tag name of the first child of TransportTypes whose name attribute equals
        // the display text. The spinner shows these same name attributes, so a listed name
        // normally matches.
        return getNodes("/VehicleTax/TransportTypes/*[@name='" + transportTypeName + "']").item(0)
                .getNodeName();
    }

    public float GetTax(String transportTypeId, String regionId, int years, int ls) {
        // %<d reuses the previous argument. Years is therefore checked against both minage and
        // maxage, and ls against both minvalue and maxvalue. In XPath 1.0, <= and >= convert the
        // quoted attribute strings to numbers, so the bounds compare numerically.
        String expression = String
                .format("/VehicleTax/regions/region[@id='%s']/%s/value[@minage<='%d' and @maxage>='%<d' and @minvalue<='%d' and @maxvalue>='%<d']",
                        regionId, transportTypeId, years, ls);
        NodeList nodes = getNodes(expression);
        if (nodes.getLength() > 0) {
            Element el = (Element) nodes.item(0);
            // Only the first matching row counts. A comma decimal separator in the tax attribute
            // is turned into a dot before parsing. When no row matches, the rate is 0.
            float tax = Float.valueOf(el.getAttribute("tax").replace(",", "."));
            return tax;
        } else
            return 0;

    }

    public boolean IsNeedAge(String transportTypeId, String regionId) {
        // Age matters when at least one rate row has age bounds different from the literal values
        // in this expression.
        String expression = String.format(
                "/VehicleTax/regions/region[@id='%s']/%s/value[@minage!='0' or @maxage!='9999']", regionId,
                transportTypeId);
        NodeList nodes = getNodes(expression);
        return nodes.getLength() != 0;
    }

}
