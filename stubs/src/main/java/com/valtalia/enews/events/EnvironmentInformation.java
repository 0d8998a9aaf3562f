// Replacement for the reader SDK's device environment of a reading event.
package com.valtalia.enews.events;

public class EnvironmentInformation {
    public final String mOrientation;

    public EnvironmentInformation(String orientation) {
        mOrientation = orientation;
    }
}
