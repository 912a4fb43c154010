/*
 * Declares an empty public class with no fields or methods.
 */
package com.jalletix.bluetoothobu.placeholder;

public class Placeholder {
}
