/*
 * Enum of player kinds; STREAM is its only value.
 */
package com.ixlerel.dev529041.app730842;

public enum PlayerType {
    STREAM
}
