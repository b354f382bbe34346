/*
 * Declares a checked exception with a message constructor and a no-argument constructor, adding no
 * fields or behaviour beyond Exception.
 */
package net.belrerix.jce;

/**
 <b><font color = "#0000FF">私钥或私钥密码错误<br></font></b>
 获取PFX文件或密钥库中的私钥时，如果私钥未找到或私钥密码错误，则抛出该异常<br>
 */
public class PrivateKeyNotFoundException extends Exception {

	private static final long serialVersionUID = 2520676391315575008L;

	/**
	 该构造函数用于创建一个PrivateKeyNotFoundException对象。
	 @param message 描述错误信息的字符串。
	 */	
	public PrivateKeyNotFoundException(String message){
		super(message);
	}
	
	/**
	 该构造函数用于创建一个PrivateKeyNotFoundException对象。
	 */
	public PrivateKeyNotFoundException(){
		super();
	}
}
