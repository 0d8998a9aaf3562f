// Replacement for the search kit's answer: {"docs":[Doc...]}.
package com.valtalia.enews;

import java.util.List;

public class Response {
    private List<Doc> docs;

    public List<Doc> getDocs() { return docs; }
}
