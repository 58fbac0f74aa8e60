/*
 * Declares an empty class with no fields or methods.
 */
package com.albevan.equinox.library;

public class MyHttpClient {
}
