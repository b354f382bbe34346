package net.belrerix.secuInter.parameter;

import net.belrerix.secuInter.AlgorithmParameter;

/**
 * NULL算法参数
 */
public class NULLParameter implements AlgorithmParameter 
{

}
