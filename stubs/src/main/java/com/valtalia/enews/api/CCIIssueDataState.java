// Replacement for the reader SDK's public view of an issue's download state.
package com.valtalia.enews.api;

public interface CCIIssueDataState {
    String getIssueIdentifier();
}
