/*
 * Universal tag numbers and identifier-octet bits that encoders OR together: SEQUENCE |
 * CONSTRUCTED gives 0x30. Every tag number here is below 31, so it fits the low five bits of one
 * identifier octet.
 */
package net.belrerix.asn1;

/**
 * Universal tag numbers and identifier octet bits (X.690 8.1.2).
 */
public interface DERTags {
    public static final int BOOLEAN = 0x01;
    public static final int INTEGER = 0x02;
    public static final int BIT_STRING = 0x03;
    public static final int OCTET_STRING = 0x04;
    public static final int NULL = 0x05;
    public static final int OBJECT_IDENTIFIER = 0x06;
    public static final int ENUMERATED = 0x0a;
    public static final int UTF8_STRING = 0x0c;
    public static final int SEQUENCE = 0x10;
    public static final int SET = 0x11;
    public static final int NUMERIC_STRING = 0x12;
    public static final int PRINTABLE_STRING = 0x13;
    public static final int T61_STRING = 0x14;
    public static final int IA5_STRING = 0x16;
    public static final int UTC_TIME = 0x17;
    public static final int GENERALIZED_TIME = 0x18;
    public static final int VISIBLE_STRING = 0x1a;
    public static final int UNIVERSAL_STRING = 0x1c;
    public static final int BMP_STRING = 0x1e;

    /**
     * Bit 6 of the identifier octet, set for constructed encodings such as SEQUENCE, SET and BER
     * segmented strings.
     */
    public static final int CONSTRUCTED = 0x20;
    public static final int APPLICATION = 0x40;
    /**
     * The context-specific class is 0x80. The class sits in the top two bits, so APPLICATION |
     * TAGGED gives PRIVATE (0xc0).
     */
    public static final int TAGGED = 0x80;
    public static final int PRIVATE = 0xc0;
}
