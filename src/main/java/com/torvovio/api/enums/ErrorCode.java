/*
 * Failure codes that PayApi passes along with a FAIL result.
 */
package com.torvovio.api.enums;

/** E000: the pay server did not answer in time; E999: any other failure. */
public enum ErrorCode {
    E000, E999
}
