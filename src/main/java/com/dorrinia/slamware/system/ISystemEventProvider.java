/*
 * Declares a source that fills a caller-given SystemEvent list and returns a boolean.
 */
package com.dorrinia.slamware.system;

import java.util.ArrayList;

public interface ISystemEventProvider {
    public boolean readEvents(ArrayList<SystemEvent> events);
}
