// Stand-in for the JTS client library's JPDBString: a String that a call hands back.
package Jdts.DataObject;

public class JPDBString {
	public String value;
}
