// Replacement for the reader SDK's converter of a reading-history entry to JSON.
package com.valtalia.enews.events;

import org.json.JSONException;
import org.json.JSONObject;

public interface Converter {
    JSONObject convert(CCIEventModelParent source) throws JSONException;
}
