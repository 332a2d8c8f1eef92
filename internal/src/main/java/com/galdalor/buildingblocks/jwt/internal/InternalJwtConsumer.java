package com.galdalor.buildingblocks.jwt.internal;

import com.galdalor.buildingblocks.jwt.internal.token.InternalJwtClaimsSet;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.crypto.MACVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import com.nimbusds.jwt.util.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.springframework.security.authentication.BadCredentialsException;

/**
 * Turns the text of an internal token into its claims, verifying its HMAC-SHA256 signature with the
 * shared key of {@link InternalJwtConsumerProperties}; a token whose expiration time has passed is refused.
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
     * @throws BadCredentialsException when the token does not parse, its signature does not verify or it has expired
     */
    public InternalJwtClaimsSet parseToken(String token) {
        try {
            SignedJWT jwt = SignedJWT.parse(token);
            if (!jwt.verify(verifier)) {
                throw new BadCredentialsException("Internal token signature does not verify");
            }
            JWTClaimsSet claims = jwt.getJWTClaimsSet();
            Date expirationTime = claims.getExpirationTime();
            if (expirationTime != null && !DateUtils.isAfter(expirationTime, new Date(), 0)) {
                throw new BadCredentialsException("Internal token has expired");
            }
            return new InternalJwtClaimsSet(claims.getClaims());
        } catch (ParseException | JOSEException e) {
            throw new BadCredentialsException("Internal token cannot be read", e);
        }
    }

}
