/*
 * Declares backend response codes; SERVICE_NOT_AVAILABLE is the only one.
 */
package com.renvato.liga1.connectivity;

public enum BEResponseCode {
    SERVICE_NOT_AVAILABLE
}
