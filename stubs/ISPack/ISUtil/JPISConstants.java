// Stand-in for the Image Server's JPISConstants.
package ISPack.ISUtil;

public interface JPISConstants {
}
