/*
 * Mutable holder for details of one HTTP request: the request's user, host, port and address,
 * forwarding and proxy values, user agent, accepted language, referrer and a user host address.
 * Every property is a plain field behind a getter and setter, with no parsing or checking. equals,
 * hashCode and toString all read the same thirteen properties through their getters, so the three
 * stay consistent. Lombok's @Data does not generate a method that is already written out, so the
 * explicit methods below are the ones in effect.
 */
package com.cts.nuts.enterprise.server.model;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class HttpInfo {
    /**
     * Request-level values. All are null until set, except the port, which is a primitive.
     */
    private String httpRequestUser;
    private String httpRequestHost;
    /**
     * Primitive int, so an unset port reads as 0 rather than null, and 0 is what equals and
     * hashCode see for it.
     */
    private int httpRequestPort;
    private String httpRequestAddress;

    /**
     * Forwarding, proxy and client-description values, each stored exactly as the setter received
     * it.
     */
    private String httpXForwardedFor;
    private String httpXProxyUserIp;
    private String httpXForwardedHost;
    private String httpXForwardedProto;
    private String httpForwarded;
    private String httpUserAgent;
    private String httpAcceptLanguage;
    private String httpReferrer;
    /**
     * Kept apart from httpRequestAddress; the two are separate properties and are compared and
     * hashed separately.
     */
    private String userHostAddress;

    public String getHttpRequestUser() {
        return httpRequestUser;
    }

    public String getHttpRequestHost() {
        return httpRequestHost;
    }

    public int getHttpRequestPort() {
        return httpRequestPort;
    }

    public String getHttpRequestAddress() {
        return httpRequestAddress;
    }

    public String getHttpXForwardedFor() {
        return httpXForwardedFor;
    }

    public String getHttpXProxyUserIp() {
        return httpXProxyUserIp;
    }

    public String getHttpXForwardedHost() {
        return httpXForwardedHost;
    }

    public String getHttpXForwardedProto() {
        return httpXForwardedProto;
    }

    public String getHttpForwarded() {
        return httpForwarded;
    }

    public String getHttpUserAgent() {
        return httpUserAgent;
    }

    public String getHttpAcceptLanguage() {
        return httpAcceptLanguage;
    }

    public String getHttpReferrer() {
        return httpReferrer;
    }

    public String getUserHostAddress() {
        return userHostAddress;
    }

    public void setHttpRequestUser(final String httpRequestUser) {
        this.httpRequestUser = httpRequestUser;
    }

    public void setHttpRequestHost(final String httpRequestHost) {
        this.httpRequestHost = httpRequestHost;
    }

    public void setHttpRequestPort(final int httpRequestPort) {
        this.httpRequestPort = httpRequestPort;
    }

    public void setHttpRequestAddress(final String httpRequestAddress) {
        this.httpRequestAddress = httpRequestAddress;
    }

    public void setHttpXForwardedFor(final String httpXForwardedFor) {
        this.httpXForwardedFor = httpXForwardedFor;
    }

    public void setHttpXProxyUserIp(final String httpXProxyUserIp) {
        this.httpXProxyUserIp = httpXProxyUserIp;
    }

    public void setHttpXForwardedHost(final String httpXForwardedHost) {
        this.httpXForwardedHost = httpXForwardedHost;
    }

    public void setHttpXForwardedProto(final String httpXForwardedProto) {
        this.httpXForwardedProto = httpXForwardedProto;
    }

    public void setHttpForwarded(final String httpForwarded) {
        this.httpForwarded = httpForwarded;
    }

    public void setHttpUserAgent(final String httpUserAgent) {
        this.httpUserAgent = httpUserAgent;
    }

    public void setHttpAcceptLanguage(final String httpAcceptLanguage) {
        this.httpAcceptLanguage = httpAcceptLanguage;
    }

    public void setHttpReferrer(final String httpReferrer) {
        this.httpReferrer = httpReferrer;
    }

    public void setUserHostAddress(final String userHostAddress) {
        this.userHostAddress = userHostAddress;
    }

    /**
     * Two instances are equal only when all thirteen properties match; for example, two objects
     * with the same host but ports 80 and 8080 are unequal. Any new field has to be added here, in
     * hashCode and in toString together, or equal objects could hash differently.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HttpInfo)) {
            return false;
        }
        final HttpInfo other = (HttpInfo) o;
        // Asking the other object whether it accepts this one keeps equality symmetric when a
        // subclass overrides canEqual to reject plain HttpInfo instances.
        if (!other.canEqual(this)) {
            return false;
        }
        // The port is compared first because it is a primitive and needs no null handling.
        if (this.getHttpRequestPort() != other.getHttpRequestPort()) {
            return false;
        }

        // Each String is compared null-safely: two nulls match, and one null against a value does
        // not.
        Object this$httpRequestUser = this.getHttpRequestUser();
        Object other$httpRequestUser = other.getHttpRequestUser();
        if (this$httpRequestUser == null ? other$httpRequestUser != null : !this$httpRequestUser.equals(other$httpRequestUser)) {
            return false;
        }

        Object this$httpRequestHost = this.getHttpRequestHost();
        Object other$httpRequestHost = other.getHttpRequestHost();
        if (this$httpRequestHost == null ? other$httpRequestHost != null : !this$httpRequestHost.equals(other$httpRequestHost)) {
            return false;
        }

        Object this$httpRequestAddress = this.getHttpRequestAddress();
        Object other$httpRequestAddress = other.getHttpRequestAddress();
        if (this$httpRequestAddress == null ? other$httpRequestAddress != null : !this$httpRequestAddress.equals(other$httpRequestAddress)) {
            return false;
        }

        Object this$httpXForwardedFor = this.getHttpXForwardedFor();
        Object other$httpXForwardedFor = other.getHttpXForwardedFor();
        if (this$httpXForwardedFor == null ? other$httpXForwardedFor != null : !this$httpXForwardedFor.equals(other$httpXForwardedFor)) {
            return false;
        }

        Object this$httpXProxyUserIp = this.getHttpXProxyUserIp();
        Object other$httpXProxyUserIp = other.getHttpXProxyUserIp();
        if (this$httpXProxyUserIp == null ? other$httpXProxyUserIp != null : !this$httpXProxyUserIp.equals(other$httpXProxyUserIp)) {
            return false;
        }

        Object this$httpXForwardedHost = this.getHttpXForwardedHost();
        Object other$httpXForwardedHost = other.getHttpXForwardedHost();
        if (this$httpXForwardedHost == null ? other$httpXForwardedHost != null : !this$httpXForwardedHost.equals(other$httpXForwardedHost)) {
            return false;
        }

        Object this$httpXForwardedProto = this.getHttpXForwardedProto();
        Object other$httpXForwardedProto = other.getHttpXForwardedProto();
        if (this$httpXForwardedProto == null ? other$httpXForwardedProto != null : !this$httpXForwardedProto.equals(other$httpXForwardedProto)) {
            return false;
        }

        Object this$httpForwarded = this.getHttpForwarded();
        Object other$httpForwarded = other.getHttpForwarded();
        if (this$httpForwarded == null ? other$httpForwarded != null : !this$httpForwarded.equals(other$httpForwarded)) {
            return false;
        }

        Object this$httpUserAgent = this.getHttpUserAgent();
        Object other$httpUserAgent = other.getHttpUserAgent();
        if (this$httpUserAgent == null ? other$httpUserAgent != null : !this$httpUserAgent.equals(other$httpUserAgent)) {
            return false;
        }

        Object this$httpAcceptLanguage = this.getHttpAcceptLanguage();
        Object other$httpAcceptLanguage = other.getHttpAcceptLanguage();
        if (this$httpAcceptLanguage == null ? other$httpAcceptLanguage != null : !this$httpAcceptLanguage.equals(other$httpAcceptLanguage)) {
            return false;
        }

        Object this$httpReferrer = this.getHttpReferrer();
        Object other$httpReferrer = other.getHttpReferrer();
        if (this$httpReferrer == null ? other$httpReferrer != null : !this$httpReferrer.equals(other$httpReferrer)) {
            return false;
        }

        Object this$userHostAddress = this.getUserHostAddress();
        Object other$userHostAddress = other.getUserHostAddress();
        if (this$userHostAddress == null ? other$userHostAddress != null : !this$userHostAddress.equals(other$userHostAddress)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses that add state can override this so that they refuse equality with a plain
     * HttpInfo.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof HttpInfo;
    }

    /**
     * Folds the port and then the twelve String properties into one int, using the same properties
     * as equals.
     */
    @Override
    public int hashCode() {
        // Each step computes result = result * 59 + fieldHash. With port 0 the first step gives
        // 1*59+0 = 59, and a null user then gives 59*59+43 = 3524.
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getHttpRequestPort();

        Object $httpRequestUser = this.getHttpRequestUser();
        // A null property contributes the fixed value 43 instead of calling hashCode on null.
        result = result * PRIME + ($httpRequestUser == null ? 43 : $httpRequestUser.hashCode());

        Object $httpRequestHost = this.getHttpRequestHost();
        result = result * PRIME + ($httpRequestHost == null ? 43 : $httpRequestHost.hashCode());

        Object $httpRequestAddress = this.getHttpRequestAddress();
        result = result * PRIME + ($httpRequestAddress == null ? 43 : $httpRequestAddress.hashCode());

        Object $httpXForwardedFor = this.getHttpXForwardedFor();
        result = result * PRIME + ($httpXForwardedFor == null ? 43 : $httpXForwardedFor.hashCode());

        Object $httpXProxyUserIp = this.getHttpXProxyUserIp();
        result = result * PRIME + ($httpXProxyUserIp == null ? 43 : $httpXProxyUserIp.hashCode());

        Object $httpXForwardedHost = this.getHttpXForwardedHost();
        result = result * PRIME + ($httpXForwardedHost == null ? 43 : $httpXForwardedHost.hashCode());

        Object $httpXForwardedProto = this.getHttpXForwardedProto();
        result = result * PRIME + ($httpXForwardedProto == null ? 43 : $httpXForwardedProto.hashCode());

        Object $httpForwarded = this.getHttpForwarded();
        result = result * PRIME + ($httpForwarded == null ? 43 : $httpForwarded.hashCode());

        Object $httpUserAgent = this.getHttpUserAgent();
        result = result * PRIME + ($httpUserAgent == null ? 43 : $httpUserAgent.hashCode());

        Object $httpAcceptLanguage = this.getHttpAcceptLanguage();
        result = result * PRIME + ($httpAcceptLanguage == null ? 43 : $httpAcceptLanguage.hashCode());

        Object $httpReferrer = this.getHttpReferrer();
        result = result * PRIME + ($httpReferrer == null ? 43 : $httpReferrer.hashCode());

        Object $userHostAddress = this.getUserHostAddress();
        result = result * PRIME + ($userHostAddress == null ? 43 : $userHostAddress.hashCode());
        // The int arithmetic overflows and wraps silently on long inputs; the value is only used
        // as a hash, so wrapping is harmless.
        return result;
    }

    /**
     * A null property prints as the text "null". No value is masked, so everything stored here
     * appears in the output.
     */
    @Override
    public String toString() {
        return "HttpInfo(httpRequestUser=" + this.getHttpRequestUser() + ", httpRequestHost=" + this.getHttpRequestHost() + ", httpRequestPort=" + this.getHttpRequestPort() + ", httpRequestAddress=" + this.getHttpRequestAddress() + ", httpXForwardedFor=" + this.getHttpXForwardedFor() + ", httpXProxyUserIp=" + this.getHttpXProxyUserIp() + ", httpXForwardedHost=" + this.getHttpXForwardedHost() + ", httpXForwardedProto=" + this.getHttpXForwardedProto() + ", httpForwarded=" + this.getHttpForwarded() + ", httpUserAgent=" + this.getHttpUserAgent() + ", httpAcceptLanguage=" + this.getHttpAcceptLanguage() + ", httpReferrer=" + this.getHttpReferrer() + ", userHostAddress=" + this.getUserHostAddress() + ")";
    }
}
