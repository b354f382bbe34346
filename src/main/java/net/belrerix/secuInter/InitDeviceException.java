/*
 * Checked exception that adds nothing to Exception but its serialVersionUID; a detail message is
 * optional.
 */
package net.belrerix.secuInter;

public class InitDeviceException  extends Exception{
	private static final long serialVersionUID = 4609517726845894006L;

	/**
	 * 构造一个抛出异常，并指定详细信息
	 * @param s 详细信息
	 */
	public InitDeviceException(String s) {
		super(s);
	}
	
	public InitDeviceException() {	
		super();
	}
}
