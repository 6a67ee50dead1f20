// Stand-in for the JTS client library's JPDBShort: a short that a call hands back.
package Jdts.DataObject;

public class JPDBShort {
	public short value;
}
