// Replacement for the reader SDK's whole-file text reads and writes.
package com.valtalia.enews.protocol.files;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FileBatchIO {
    private FileBatchIO() { }

    /** The file's UTF-8 text, or "" when it cannot be read. */
    public static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Writes the whole file at once (through a temporary file, so a reader never sees half of it). */
    public static void writeBytes(byte[] bytes, File file) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File part = new File(file.getPath() + ".part");
        Files.write(part.toPath(), bytes);
        if (!part.renameTo(file)) {
            file.delete();
            if (!part.renameTo(file)) throw new IOException("Cannot write " + file);
        }
    }
}
