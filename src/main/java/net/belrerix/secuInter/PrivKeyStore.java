/*
 * Declares a store that lists its private keys and clears given ones.
 */
package net.belrerix.secuInter;

import java.util.List;

/**
 * 私钥所在存储
 * 
 */
public interface PrivKeyStore {
	List getAllPrivKey();

	void clear(List privKeyList);
}
