// Replacement for the reader SDK's JSON file reads and writes.
package com.valtalia.enews.protocol.files;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class JsonFileBatchIO {
    private JsonFileBatchIO() { }

    public static JSONObject read(File file) throws JSONException {
        return new JSONObject(FileBatchIO.readText(file));
    }

    public static void write(JSONObject json, File file) throws IOException {
        FileBatchIO.writeBytes(json.toString().getBytes(StandardCharsets.UTF_8), file);
    }
}
