package com.fr.base;

/**
 * An object whose clone is public, so a holder can copy it without knowing its class.
 */
public interface FCloneable extends Cloneable {
	public Object clone() throws CloneNotSupportedException;
}
