// Stand-in for the JTS client library's JPDBInteger: a int that a call hands back.
package Jdts.DataObject;

public class JPDBInteger {
	public int value;
}
