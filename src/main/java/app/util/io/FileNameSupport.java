/*
 * A public, empty subclass that lets other packages reach the static helpers of the
 * package-private FileNames.
 */
package app.util.io;

public abstract class FileNameSupport extends FileNames {
}
