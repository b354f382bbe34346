package net.belrerix.secuInter;

/**
 * 用于证书扩展项处理的回调
 */
public interface X509PubKeyCertExtensionHandle extends ExtensionHandle {
    
    /**
     * 设置扩展项所属的证书
     * 
     * @param cert 证书
     */
    public void setCert(X509PubKeyCertificate cert);
}
