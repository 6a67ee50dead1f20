// Stand-in for the JTS client library's XMLParser: the same parser as the JTS server's.
package Jdts.Parser;

public class XMLParser extends com.garlevel.omni.jts.cmgr.XMLParser {
	public XMLParser(String xml) {
		super(xml);
	}
}
