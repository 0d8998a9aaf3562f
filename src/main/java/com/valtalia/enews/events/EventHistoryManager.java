package com.valtalia.enews.events;

import android.util.Log;

import com.valtalia.enews.protocol.files.FileBatchIO;
import com.valtalia.enews.protocol.files.FileManager;
import com.valtalia.enews.protocol.files.JsonFileBatchIO;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the reading history as one JSON array in 'history.json' and rewrites the whole file on
 * every change.
 */
public class EventHistoryManager {

    private static final String TAG = EventHistoryManager.class.getName();
    private static EventHistoryManager mHistoryManager;
    private File file;
    private JSONArray elements = null;

    private EventHistoryManager() {
        // Prevents instantiation outside of the class
    }

    /**
     * This method is used for singleton pattern implementation
     *
     * @return An instance of EventHistoryManager
     */
    public static synchronized EventHistoryManager getInstance() {
        // The lock also covers initialize, so concurrent first calls read the file only once.
        // The instance is kept only once initialize has read the file without throwing.
        if (mHistoryManager == null) {
            EventHistoryManager manager = new EventHistoryManager();
            manager.initialize();
            mHistoryManager = manager;
        }
        return mHistoryManager;
    }

    /**
     * This method takes care of reading the content of the 'history.json' file
     */
    private void initialize() {
        file = FileManager.getInstance().getFile("history.json");
        if (file.exists()) {
            try {
                final JSONObject tempDbJsonObj = JsonFileBatchIO.read(file);
                // A file without an 'elements' key is treated as empty history instead of failing.
                if (tempDbJsonObj.has("elements")) {
                    elements = tempDbJsonObj.getJSONArray("elements");
                }
            } catch (JSONException e) {
                // A parse failure is fatal: the raw contents are logged for diagnosis and the
                // exception is rethrown unchecked.
                String contents = FileBatchIO.readText(file);
                Log.e(TAG, file.getPath() + " : File contents that has JSONException : " + contents);
                throw new RuntimeException("Could not parse " + "history.json" + " from '" + file.getPath() + "'", e);
            }
        }
        // Covers both a missing file and a missing key. The file itself is created by the first
        // persist.
        if (elements == null) {
            elements = new JSONArray();
        }
    }

    /**
     * Add entry for each action
     */
    public void addEntry(final CCIEventModelParent source,
                         final Converter converter) {
        JSONObject jsonObject = null;
        try {
            jsonObject = converter.convert(source);
        } catch (JSONException je) {
            Log.e(TAG, "JSONException during conversion from reading history model to json object. "
            + je.getStackTrace());
        }
        // A failed or null conversion drops the entry with only a log line, and nothing is
        // written.
        if (jsonObject != null) {
            elements.put(jsonObject);
            persist();
        }
    }

    /**
     * Clear History Data
     */
    public void clear() {
        elements = new JSONArray();
        persist();
    }

    /**
     * Returns an empty string when the JsonArray is null
     * @return the history elements as a JSON string
     */
    public String getAsJsonString() {
        // Once initialize completes, elements is always set, so the empty-string branch is only a
        // guard.
        if (elements != null) {
            return elements.toString();
        }
        return "";
    }

    /**
     * Persist the data with new history
     */
    private synchronized void persist() {
        JSONObject out = new JSONObject();
        try {
            if( elements != null) {
                out.put("elements", elements);
            }
            // Writes {"elements": [...]}, the shape initialize reads back. Any write error reaches
            // callers of addEntry or clear as a RuntimeException.
            JsonFileBatchIO.write(out, file);
        } catch (Exception e) {
            throw new RuntimeException("Could not persist '" + file.getPath() + "'", e);
        }
    }
}
