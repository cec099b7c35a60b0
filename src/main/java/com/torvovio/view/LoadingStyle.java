/*
 * Style choice that LoadingDialog takes in its constructor.
 */
package com.torvovio.view;

public enum LoadingStyle {
    SPIN_INDETERMINATE
}
