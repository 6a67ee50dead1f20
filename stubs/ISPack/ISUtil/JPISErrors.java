// Stand-in for the Image Server's JPISErrors.
package ISPack.ISUtil;

public interface JPISErrors {
}
