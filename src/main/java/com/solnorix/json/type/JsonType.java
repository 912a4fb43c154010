/*
 * Declares no members; it only carries the type parameter T.
 */
package com.solnorix.json.type;

public interface JsonType<T> {

}
