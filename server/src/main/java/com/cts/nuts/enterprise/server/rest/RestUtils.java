/*
 * Copies network details of the calling client from a servlet request into the model objects used
 * by the service layer, then works out which address to treat as the caller's. fillHttpInfo
 * records the remote socket fields and proxy headers. Both fillClientInfo variants call
 * fillHttpInfo first, so Utils.fillClientInfo always receives an HttpInfo that is already filled.
 */
package com.cts.nuts.enterprise.server.rest;

import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.model.ClientInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.util.Utils;
import com.cts.nuts.enterprise.server.viewmodel.RequestBase;

import javax.servlet.http.HttpServletRequest;

import net.thevpc.nuts.NutsBlankable;
import net.thevpc.nuts.NutsSession;

public class RestUtils {

    /**
     * Builds a new CallerInfo and fills its HTTP and client parts in place; the client fill comes
     * second because it needs the filled HttpInfo.
     */
    public static CallerInfo fillClientInfo(HttpServletRequest request, RequestBase base, NutsSession session) {
        CallerInfo ci = CallerInfo.newFilled();
        fillHttpInfo(request, ci.getHttp());
        Utils.fillClientInfo(base, ci.getClient(), ci.getHttp(), session);
        return ci;
    }


    /**
     * Runs the same two steps, writing into objects the caller supplies instead of a new
     * CallerInfo.
     */
    public static void fillClientInfo(HttpServletRequest request, RequestBase base, ClientInfo ci, HttpInfo http, NutsSession session) {
        fillHttpInfo(request, http);
        Utils.fillClientInfo(base, ci, http, session);
    }

    public static void fillHttpInfo(HttpServletRequest request, HttpInfo http) {
        http.setHttpRequestUser(request.getRemoteUser());
        http.setHttpRequestHost(request.getRemoteHost());
        http.setHttpRequestPort(request.getRemotePort());
        http.setHttpRequestAddress(request.getRemoteAddr());
        http.setHttpXForwardedFor(request.getHeader("X-Forwarded-For"));
        http.setHttpForwarded(request.getHeader("Forwarded"));
        http.setHttpXProxyUserIp(request.getHeader("X-ProxyUser-Ip"));
        http.setHttpXForwardedHost(request.getHeader("X-Forwarded-Host"));
        http.setHttpXForwardedProto(request.getHeader("X-Forwarded-Proto"));
        http.setHttpAcceptLanguage(request.getHeader("Accept-Language"));
        http.setHttpReferrer(request.getHeader("Referer"));
        String userHostAddress = http.getHttpRequestAddress();
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(http.getHttpXForwardedFor())) {
            // The local proxy appends the address it saw, so the last entry is the one to trust.
            String[] parts = http.getHttpXForwardedFor().trim().split("[,;]");
            if (parts.length > 0) {
                userHostAddress = parts[parts.length - 1].trim();
            }
        }
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(http.getHttpForwarded())) {
            String[] parts = http.getHttpForwarded().trim().split("[,;]");
            for (String part : parts) {
                part = part.trim().toLowerCase();
                if (part.startsWith("for=")) {
                    part = part.substring("for=".length());
                    userHostAddress = part;
                }
            }
        }
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(http.getHttpXProxyUserIp())) {
            // Used as a last resort, taken exactly as the header gives it.
            userHostAddress = http.getHttpXProxyUserIp();
        }
        // Whatever survives the three checks is stored, and it may still be blank or a loopback
        // address.
        http.setUserHostAddress(userHostAddress);
    }
}
