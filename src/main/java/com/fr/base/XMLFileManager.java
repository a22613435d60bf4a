package com.fr.base;

/**
 * A manager stored as one XML file among the resources of the Env; fileName() names that file.
 */
public abstract class XMLFileManager implements XMLable {
	/**
	 * @return the name of the file under resources, e.g. "config.xml".
	 */
	public abstract String fileName();

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
