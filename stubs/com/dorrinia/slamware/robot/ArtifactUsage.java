package com.dorrinia.slamware.robot;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public enum ArtifactUsage {
    ArtifactUsageVirtualWall,
    ArtifactUsageVirtualTrack
}
