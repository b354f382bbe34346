package net.belrerix.secuInter;

public interface ExtensionHandle {
	/**
	 * 用来处理每一个扩展项
	 * @param ext 待处理的扩展, 可进行必要修改
	 * @return <ul>
	 * <li>返回负数：不合法的扩展，解码会失败</li>
     * <li>返回0或正数：合法的扩展，解码会返回对象及原值</li>
	 * </ul>
	 */
	 public int ProcExtension(FullExtensionObject ext);
}
