/*
 * Empty class with no fields or methods.
 */
package com.turam.base.http;

public class ReLogin {
}
