/*
 * Decodes a user-notice policy qualifier from a PolicyQualifierInfo, accepting the value either as
 * an already typed notice or as a raw ASN.1 sequence. The constructor copies out the optional
 * notice reference (organization and notice numbers) and the explicit text, and two flags record
 * which parts were present. The getters consult those flags, so an absent part comes back as an
 * empty string or an empty array.
 */
package net.belrerix.secuInter.qualifier;

import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.x509.PolicyQualifierInfo;
import net.belrerix.secuInter.DecodeException;
import net.belrerix.secuInter.OID;
import net.belrerix.secuInter.PolicyQualifier;

/**
 * UserNotice策略限定符
 */
public class UserNotice extends PolicyQualifier
{
    private String  organization;
    private int[]   noticeNumbers;
    private String  explicitText;
    /**
     * hasnoticeRef and hasexplicitText are set once in the constructor and decide whether the
     * getters return stored values or empty defaults.
     */
    private boolean hasnoticeRef;
    private boolean hasexplicitText;
    
    /** 
     * 构造函数
     * @param qualifier PolicyQualifierInfo实例
     * @throws DecodeException
     */
    public UserNotice(PolicyQualifierInfo qualifier) throws DecodeException
    {
        if(qualifier == null)
        {
            throw new DecodeException("null object");
        }
        if(!qualifier.getPolicyQualifierId().getId().equals(OID.qt_unotice))
        {
            throw new DecodeException("not UserNotice");
        }
        DEREncodable obj = qualifier.getQualifier();
        // The fully qualified name is needed because this class is also called UserNotice.
        net.belrerix.asn1.x509.UserNotice userNotice = null;
        if (obj instanceof net.belrerix.asn1.x509.UserNotice) {
            userNotice = (net.belrerix.asn1.x509.UserNotice)obj;
        } else if (obj instanceof ASN1Sequence) {
            userNotice = new net.belrerix.asn1.x509.UserNotice((ASN1Sequence)obj);
        } else {
            throw new DecodeException("bad UserNotice");
        }
        if(userNotice.getNoticeReference() != null)
        {
            hasnoticeRef = true;
            // If the organization string cannot be read, hasnoticeRef stays true and organization
            // becomes ""; any exception here is swallowed.
            try
            {
                organization = userNotice.getNoticeReference().getOrganization().getString();
            }
            catch(Exception e)
            {
                organization = "";
            }
            // Stored as returned; getNoticeNumbers hands out copies.
            noticeNumbers = userNotice.getNoticeReference().getNumbers();
        }
        else
        {
            hasnoticeRef = false;
        }
        if(userNotice.getExplicitText() != null)
        {
            hasexplicitText = true;
            // Unreadable explicit text likewise becomes "" while hasexplicitText stays true, so
            // hasExplicitText() can be true while the text is empty.
            try
            {
                explicitText =  userNotice.getExplicitText().getString();
            }
            catch(Exception e)
            {
                explicitText = "";
            }
        }
        else
        {
            hasexplicitText = false;
        }
    }
    
    /**
     * 获取展示文字
     * 
     * @return 返回展示文字
     */
    public String getExplicitText()
    {
        if(!hasexplicitText)
        {
            return "";
        }
        return explicitText;
    }
    
    public String getId() {
        return OID.qt_unotice;
    }
    
    /**
     * 返回通告数组
     * 
     * @return 返回通告数组（如果不存在则返回空的数组）
     */
    public int[] getNoticeNumbers()
    {
        if(!hasnoticeRef)
        {
            return new int[0];
        }
        // Copies element by element so that callers cannot change the stored numbers.
        int[] ret = new int[noticeNumbers.length];
        for(int i = 0; i < noticeNumbers.length; i++)
        {
            ret[i] = noticeNumbers[i];
        }
        return ret;
    }
    
    /**
     * 返回机构标识
     * 
     * @return 返回机构标识（如果不存在则返回空的字符串）
     */
    public String getOrganization()
    {
        if(!hasnoticeRef)
        {
            return "";
        }
        return organization;
    }
    
    /**
     * 是否存在展示信息
     *
     * @return 存在返回true,否则返回false
     */
    public boolean hasExplicitText()
    {
        return hasexplicitText;
    }
    
    /**
     * 是否存在通告信息
     * 
     * @return 存在返回true,否则返回false
     */
    public boolean hasNoticeRef()
    {
        return hasnoticeRef;
    }
}
