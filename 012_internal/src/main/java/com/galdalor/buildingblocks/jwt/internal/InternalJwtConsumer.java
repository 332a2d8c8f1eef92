package com.galdalor.buildingblocks.jwt.internal;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;

import org.springframework.security.authentication.BadCredentialsException;

/**
 * Turns the text of an internal token into its claims, verifying its HMAC-SHA256 signature with the
 * shared key of {@link InternalJwtConsumerProperties}.
 */
public class InternalJwtConsumer {

    private final MACVerifier verifier;

    /**
     * Creates the consumer.
     *
     * @param properties holds the shared key
     * @throws JOSEException when the key is shorter than 32 bytes
     */
    public InternalJwtConsumer(InternalJwtConsumerProperties properties) throws JOSEException {
        this.verifier = new MACVerifier(properties.getKey());
    }

    /**
     * Parses and verifies an internal token.
     *
     * @param token the serialized token
     * @return the token's claims
     * @throws BadCredentialsException when the token does not parse or its signature does not verify
     */
    public InternalJwtClaimsSet parseToken(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(verifier)) {
                throw new BadCredentialsException("Internal token signature does not verify");
            }
            return new InternalJwtClaimsSet(jwt.getJWTClaimsSet().getClaims());
        } catch (ParseException | JOSEException e) {
            throw new BadCredentialsException("Internal token cannot be read", e);
        }
    }

}
