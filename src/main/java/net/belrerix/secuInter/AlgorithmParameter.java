package net.belrerix.secuInter;

/**
 * 算法参数接口
 *
 */
public interface AlgorithmParameter {
	
}
