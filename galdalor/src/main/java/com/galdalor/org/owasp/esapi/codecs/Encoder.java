package com.galdalor.org.owasp.esapi.codecs;

/**
 * Canonicalization of encoded input.
 */
public interface Encoder {

    /**
     * Canonicalizes the String input argument.
     *
     * @param input
     *            The String to canonicalize.
     * @param strict
     *            whether the canonicalization should be strict.
     * @return
     *            The canonicalized String.
     */
    String canonicalize(String input, boolean strict);

    /**
     * Canonicalizes a String that might be nested in layers of encoding.
     *
     * @param input
     *            The String to canonicalize.
     * @param strict
     *            whether the canonicalization should be strict.
     * @param strictMixed
     *            whether "mixed encoding" (some characters are encoded and others are not)
     *            is handled strictly.
     * @return
     *             The canonicalized String.
     */
    String canonicalize(String input, boolean strict, boolean strictMixed);
}
