/*
 * Empty EventBus event that the failure dialog's back button posts; BaseActivity finishes on it.
 */
package com.turam.base;

public class ErrorFinish {
}
