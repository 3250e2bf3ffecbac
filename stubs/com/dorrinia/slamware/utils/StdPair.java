package com.dorrinia.slamware.utils;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class StdPair<A, B> {
    private final A first;
    private final B second;

    public StdPair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }
}
