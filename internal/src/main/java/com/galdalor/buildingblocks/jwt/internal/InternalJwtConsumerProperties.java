package com.galdalor.buildingblocks.jwt.internal;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "jwt.internal")
public class InternalJwtConsumerProperties {

    /**
     * Name of the request header the internal token comes in, as "Bearer &lt;token&gt;" or the bare token.
     */
    private String headerName = "Authorization";

    /**
     * Shared HMAC-SHA256 key the internal token is signed with; at least 32 bytes.
     */
    private String key;

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}
