/*
 * Checked exception offering a message constructor and a no-argument constructor. It adds no state
 * or behaviour to Exception.
 */
package net.belrerix.jce;

/**
 <b><font color = "#0000FF">签名证书或其对应的私钥未找到<br></font></b>
 如果将要设置的签名证书或私钥在当前已打开的PFX文件或密钥库中未找到，则抛出该异常<br>
 */
public class SignCertNotFoundException extends Exception {

	private static final long serialVersionUID = -1425045187176414957L;

	/**
	 该构造函数用于创建一个SignCertNotFoundException对象。
	 @param message 描述错误信息的String。
	 */	
	public SignCertNotFoundException(String message){
		super(message);
	}
	
	/**
	 该构造函数用于创建一个SignCertNotFoundException对象。
	 */
	public SignCertNotFoundException(){
		super();
	}
}
