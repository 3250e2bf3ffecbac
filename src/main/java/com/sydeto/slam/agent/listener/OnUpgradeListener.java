/*
 * Callbacks for upgrade progress, which UpgradeTask caps at 100, and one final success flag.
 */
package com.sydeto.slam.agent.listener;

public interface OnUpgradeListener {
    void onUpgradeProgress(int progress);
    void onUpgradeResult(boolean isSuccess);
}
