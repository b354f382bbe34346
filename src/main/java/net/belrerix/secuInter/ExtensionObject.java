/*
 * Extension content that encodes itself; FullExtensionObject stores the bytes from encode().
 */
package net.belrerix.secuInter;

public abstract class ExtensionObject {
	public abstract byte[] encode();
}
