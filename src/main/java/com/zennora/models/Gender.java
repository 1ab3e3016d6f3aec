/*
 * Defines two gender constants, M and F.
 */
package com.zennora.models;

public enum Gender {
    M,
    F
}
