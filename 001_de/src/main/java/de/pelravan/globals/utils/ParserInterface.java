/*
 * Contract for objects that read their fields from a byte array starting at an offset.
 */
package de.pelravan.globals.utils;

public interface ParserInterface {

	void parse(byte[] data, int offset);
}
