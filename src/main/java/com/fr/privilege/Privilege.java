package com.fr.privilege;

import com.fr.base.FCloneable;
import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * 需要权限才能用的东西: 列出所需的权限.
 */
public interface Privilege extends FCloneable, Serializable {
	/**
	 * @return 需要的权限, 有其中之一即可
	 */
	public Authority[] neededAuthority();

	public void addAuthority(Authority authority);

	public int getAuthorityCount();

	public Authority getAuthority(int index);

	public void clearAuthority();
}
