/*
 * Reads system events through the native rpsdk library and copies them into a caller's list. The
 * native handle in _cPointer starts at zero and is released on finalization.
 */
package com.dorrinia.slamware.sdp;

import com.dorrinia.slamware.system.ISystemEventProvider;
import com.dorrinia.slamware.system.SystemEvent;

import java.util.ArrayList;

public class SystemEventProvider implements ISystemEventProvider {
    private long _cPointer;

    public native void releaseCPointer();

    private native ArrayList<SystemEvent> nativeReadEvents();

    static {
        System.loadLibrary("rpsdk");
    }

    public SystemEventProvider() {
        this._cPointer = 0;
    }

    @Override // com.dorrinia.slamware.system.ISystemEventProvider
    public boolean readEvents(ArrayList<SystemEvent> out_evt_list) {
        ArrayList<SystemEvent> sevts = nativeReadEvents();
        // A null native result leaves the caller's list untouched and reports failure.
        if (sevts == null) {
            return false;
        }
        // On success the list's contents are replaced, not appended to.
        out_evt_list.clear();
        out_evt_list.addAll(sevts);
        return true;
    }

    protected void finalize() {
        releaseCPointer();
    }
}
