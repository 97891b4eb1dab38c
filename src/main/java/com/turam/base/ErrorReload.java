/*
 * Empty EventBus event that the failure dialog's reload button posts.
 */
package com.turam.base;

public class ErrorReload {
}
