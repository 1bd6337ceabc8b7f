package com.belbezo.drivertaxinova;

/**
 * Reads a route from its source.
 */
public interface Parser {
	Route parse();
}
