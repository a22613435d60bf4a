package com.fr.report.core;

/**
 * Thrown when a calculation or a pagination runs into a cycle (a cell that depends on itself, a
 * parent chain that loops back).
 */
public class DeathCycleException extends RuntimeException {
	public DeathCycleException() {
		super();
	}

	public DeathCycleException(String message) {
		super(message);
	}
}
