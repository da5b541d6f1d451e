/*
 * Uses only the final path component from File.getName, then passes it to
 * Strings.substringBeforeLast with '.' and the full name as the third argument.
 */
package app.util.io;

import text.Strings;

import java.io.File;

abstract class FileNames extends FileNameBase {
    public static String getBaseName(File baseName) {
        String name = baseName.getName();
        return Strings.substringBeforeLast(name, '.', name);
    }
}
