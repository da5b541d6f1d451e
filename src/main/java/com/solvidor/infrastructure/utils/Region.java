/*
 * Fixed region codes, including NONE and NOT_SUPPORTED markers.
 */
package com.solvidor.infrastructure.utils;

public enum Region {
    US, UK, CANADA, NONE, NOT_SUPPORTED, BR
}
