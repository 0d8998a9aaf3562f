// Replacement for the reader SDK's common base of reading-history entries.
package com.valtalia.enews.events;

public class CCIEventModelParent {
}
