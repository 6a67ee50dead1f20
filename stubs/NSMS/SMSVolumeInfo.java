// Stand-in for the Image Server's SMSVolumeInfo: one volume of a storage site.
package NSMS;

public class SMSVolumeInfo {
	public String label;
}
