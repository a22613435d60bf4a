package com.fr.report.io;

/**
 * An exporter writes a report book to a stream in some format.
 */
public interface Exporter {
}
