package net.belrerix.jce;

/**
 <b><font color = "#0000FF">PFX文件或密钥库无效<br></font></b>
 如果所打开的文件未遵循PFX标准格式或已损坏，则抛出该异常<br>
 */
public class PFXException extends Exception {
	
	/**
	 * Fixed so serialized instances stay compatible when this class changes.
	 */
	private static final long serialVersionUID = 4105152989064876546L;

	/**
	 该构造函数用于创建一个PFXException对象。
	 */
	public PFXException(){
		super();
	}

	/**
	 该构造函数用于创建一个PFXException对象。
	 @param message 描述错误信息的String。
	 */	
	public PFXException(String message){
		super(message);
	}
}
