package com.fr.base.dao;

/**
 * An object that knows the SQL it runs.
 */
public interface SqlProvider {
	public String getSql();
}
