// Replacement for the reader SDK's loading status of a billing resource.
package com.valtalia.enews.billing;

public enum Status {
    SUCCESS, ERROR, LOADING
}
