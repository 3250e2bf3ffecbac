/*
 * Brush choices the pixel buffer uses to pick the painted cell value.
 */
package com.sydeto.slam.data;

public enum Rubber {
    RUBBER_WHITE,
    RUBBER_GREY,
    RUBBER_BLACK;
}
