package net.belrerix.secuInter;

import java.util.ArrayList;
import java.util.List;

import net.belrerix.asn1.DERSequence;
import net.belrerix.asn1.x509.X509Extensions;

/**
 * Extensions就是X.509证书的扩展项列表
 */
public class Extensions {
	/**
	 * Insertion order is kept and becomes the order in the encoded sequence.
	 */
	private List list = new ArrayList();
	
	/**
	 * 获取扩展项的个数
	 * @return 返回扩展项的个数
	 */
	public int size() {
		return list.size();
	}

	/**
	 * 获取编号为index的扩展项
	 * @param index 扩展项编号，从0开始
	 * @return 返回index对应的扩展项
	 * @throws IndexOutOfBoundsException 扩展项编号超过有效范围
	 */
	public FullExtensionObject getExtension(int index) {
		return (FullExtensionObject)list.get(index);
	}
	
	/**
	 * 添加一个扩展项，添加在现有扩展项的尾部
	 * @param ext 给定的扩展项
	 */
	public void add(FullExtensionObject ext) {
		list.add(ext);
	}

	/**
	 * Each extension is wrapped afresh on every call. An empty list gives an empty sequence.
	 */
	X509Extensions ToX509Extensions() {
		DERSequence seq = new DERSequence();
		for (int i = 0; i < size(); i++) {
			seq.add(getExtension(i).ToX509Extension());
		}

		return new X509Extensions(seq);
	}

	/**
	 * 用给定的扩展项替换现有的扩展项
	 * @param i 待替换的扩展项索引，从0开始
	 * @param ext 待替换的扩展项
	 * @throws IndexOutOfBoundsException 扩展项编号超过有效范围
	 */
	void set(int i, FullExtensionObject ext) {
		list.set(i, ext);
	}
}
