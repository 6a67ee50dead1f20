// Stand-in for the Image Server's SMSfOpenMode.
package NSMS;

public interface SMSfOpenMode {
}
