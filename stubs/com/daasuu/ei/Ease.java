/*
 * Replacement for the EasingInterpolator library (com.daasuu.ei), which no reachable registry
 * serves; ShineButton 0.1.7 asks for the quartic ease-out curve only.
 */
package com.daasuu.ei;

public enum Ease {
    /**
     * Only QUART_OUT here; the library's enum has many curves.
     */
    QUART_OUT
}
