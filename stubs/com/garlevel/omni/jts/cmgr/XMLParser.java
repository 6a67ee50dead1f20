// Stand-in for the JTS server's XMLParser: reads the value of a tag from an input XML.
package com.garlevel.omni.jts.cmgr;

public class XMLParser {
	private final String xml;

	public XMLParser(String xml) {
		this.xml = xml;
	}

	public String getValueOf(String tag) {
		int start = xml.indexOf("<" + tag + ">");
		if (start == -1)
			return "";
		start += tag.length() + 2;
		int end = xml.indexOf("</" + tag + ">", start);
		if (end == -1)
			return "";
		return xml.substring(start, end);
	}
}
