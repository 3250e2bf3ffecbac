/*
 * Move action backed by the native rpsdk library. It exposes the remaining milestones and path,
 * and frees its native pointer when finalized.
 */
package com.dorrinia.slamware.sdp;

import com.dorrinia.slamware.action.IMoveAction;
import com.dorrinia.slamware.action.Path;

public class MoveAction extends Action implements IMoveAction {
    static {
        System.loadLibrary("rpsdk");
    }

    public native Path getRemainingMilestones();

    public native Path getRemainingPath();

    public native void releaseCPointer();

    protected void finalize() {
        releaseCPointer();
    }
}
