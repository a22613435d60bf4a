package com.fr.base.core;

import java.util.List;

/**
 * Maps one element of a list to a new value, see BaseCoreUtils.map.
 */
public interface Mapper {

	/**
	 * @param index          the element's index
	 * @param elem           the element
	 * @param originalList   the list being mapped
	 * @return the value for the element
	 */
	public Object map(int index, Object elem, List originalList);
}
