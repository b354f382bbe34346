/*
 * Pairs a hash algorithm identifier with digest bytes and encodes them as a two-element sequence.
 * The parsing constructor accepts the algorithm either ready-made or as a raw sequence and takes
 * the octets of the second element. The direct constructor leaves seq null, so the encoding is
 * built later. Equality uses the algorithm's equals and a content comparison of the digest bytes.
 */
package net.belrerix.asn1.x509;

import java.util.Arrays;

import net.belrerix.asn1.ASN1EncodableVector;
import net.belrerix.asn1.ASN1OctetString;
import net.belrerix.asn1.ASN1Sequence;
import net.belrerix.asn1.ASN1TaggedObject;
import net.belrerix.asn1.DEREncodable;
import net.belrerix.asn1.DERObject;
import net.belrerix.asn1.DEROctetString;
import net.belrerix.asn1.DERSequence;

public class DigestInfo implements DEREncodable {
    private AlgorithmIdentifier	                algId;
    private byte[]                              digest;
    private ASN1Sequence                        seq = null;


    public DigestInfo(ASN1Sequence obj) {
        // Exactly two elements: the algorithm first, the octet string second.
        if (obj.size() != 2) {
            throw new IllegalArgumentException("bad Sequence");
        }

        if (!(obj.getObjectAt(0) instanceof AlgorithmIdentifier) && !(obj.getObjectAt(0) instanceof ASN1Sequence)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        if (obj.getObjectAt(0) instanceof ASN1Sequence) algId = new AlgorithmIdentifier((ASN1Sequence)obj.getObjectAt(0));
        else algId = (AlgorithmIdentifier)obj.getObjectAt(0);

        if (!(obj.getObjectAt(1) instanceof ASN1OctetString)) {
            throw new IllegalArgumentException("bad Sequence");
        }
        digest = ((ASN1OctetString)obj.getObjectAt(1)).getOctets();

        seq = obj;
    }


    /**
     * Both arguments must be non-null; the array is kept by reference, not copied.
     */
    public DigestInfo(AlgorithmIdentifier algId, byte[] digest) {
        if (algId == null) {
            throw new IllegalArgumentException("null AlgorithmIdentifier");
        }

        this.digest = digest;
        if (digest == null) {
            throw new IllegalArgumentException("null digest");
        }

        this.algId = algId;
    }
    

    public boolean equals(Object o) {
        if (o == null || !(o instanceof DigestInfo)) {
            return false;
        }

        DigestInfo other = (DigestInfo)o;

        if (!this.algId.equals(other.algId)) {
            return false;
        }

        // Arrays.equals compares contents, so distinct arrays with the same bytes match.
        return Arrays.equals(digest, other.digest);
    }


    public AlgorithmIdentifier getAlgorithmId() {
        return algId;
    }


    /**
     * Wraps the digest in a new octet string after the algorithm; the result is cached after the
     * first call.
     */
    public DERObject getDERObject() {
        if (seq == null) {
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(algId);
            v.add(new DEROctetString(digest));

            seq = new DERSequence(v);
        }
        return seq;
    }


    /**
     * Returns the stored array itself, so callers share it with this object.
     */
    public byte[] getDigest() {
        return digest;
    }


    public static DigestInfo getInstance(ASN1TaggedObject obj, boolean explicit) {
        ASN1Sequence seq = ASN1Sequence.getInstance(obj, explicit);
        return new DigestInfo(seq);
    }
}
