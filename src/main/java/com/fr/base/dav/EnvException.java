package com.fr.base.dav;

/**
 * An Env that cannot be used, or a path that an Env refuses.
 */
public class EnvException extends Exception {
	private static final long serialVersionUID = 1L;

	public EnvException(String message) {
		super(message);
	}
}
