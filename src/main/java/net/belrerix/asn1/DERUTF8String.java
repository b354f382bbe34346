/*
 * Wraps the contents octets of a UTF8String and writes them under tag 0x0c through
 * writeStringObject, which keeps a constructed form only on a BER stream. equals and hashCode
 * compare the raw octets. The octets are decoded into text only in getString.
 */
package net.belrerix.asn1;

import java.io.IOException;
import java.util.Arrays;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * UTF8String: the characters in UTF-8.
 */
public class DERUTF8String extends DERObject implements DERString {
    ASN1OctetString octs;

    /**
     * basic constructor - the contents octets.
     */
    DERUTF8String(byte[] string) {
        this.octs = new DEROctetString(string);
    }

    /**
     * basic constructor - the octets of a string read in constructed form.
     */
    DERUTF8String(ASN1OctetString octs) {
        // Null is refused here because encode, equals and getString use octs without a check.
        if (octs == null) {
            throw new IllegalArgumentException("null ASN1OctetString");
        }
        this.octs = octs;
    }

    void encode(DEROutputStream out) throws IOException {
        out.writeStringObject(DERTags.UTF8_STRING, octs);
    }

    public boolean equals(Object o) {
        if (!(o instanceof DERUTF8String)) {
            return false;
        }

        return Arrays.equals(octs.getOctets(), ((DERUTF8String) o).octs.getOctets());
    }

    public int hashCode() {
        return Arrays.hashCode(octs.getOctets());
    }

    /**
     * Malformed UTF-8 is refused, not replaced.
     */
    public String getString() throws BadEncodeException {
        // A fresh decoder is made on each call because a CharsetDecoder holds state. REPORT makes
        // decode throw instead of substituting U+FFFD, so a lone 0x80 octet ends in
        // BadEncodeException.
        CharsetDecoder dec = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);

        try {
            // decode(ByteBuffer) resets, decodes and flushes in one call, and empty contents give
            // an empty string.
            return dec.decode(ByteBuffer.wrap(octs.getOctets())).toString();
        } catch (CharacterCodingException e) {
            throw new BadEncodeException("bad UTF8String");
        }
    }
}
