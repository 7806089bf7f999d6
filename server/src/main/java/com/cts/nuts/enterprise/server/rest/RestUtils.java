package com.cts.nuts.enterprise.server.rest;

import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.model.ClientInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.util.Utils;
import com.cts.nuts.enterprise.server.viewmodel.RequestBase;

import javax.servlet.http.HttpServletRequest;

import net.thevpc.nuts.NutsBlankable;
import net.thevpc.nuts.NutsSession;

/**
 * Copies request and proxy header details into the model objects used by the service layer.
 */
public class RestUtils {

    /**
     * Builds a new CallerInfo. HTTP details are filled first because Utils.fillClientInfo receives
     * the populated HttpInfo.
     */
    public static CallerInfo fillClientInfo(HttpServletRequest request, RequestBase base, NutsSession session) {
        CallerInfo ci = CallerInfo.newFilled();
        fillHttpInfo(request, ci.getHttp());
        Utils.fillClientInfo(base, ci.getClient(), ci.getHttp(), session);
        return ci;
    }


    /**
     * Same as above, but fills the ClientInfo and HttpInfo handed in, in place.
     */
    public static void fillClientInfo(HttpServletRequest request, RequestBase base, ClientInfo ci, HttpInfo http, NutsSession session) {
        fillHttpInfo(request, http);
        Utils.fillClientInfo(base, ci, http, session);
    }

    /**
     * Values are stored as received. A header that is absent is stored as null.
     */
    public static void fillHttpInfo(HttpServletRequest request, HttpInfo ci) {
        ci.setHttpRequestUser(request.getRemoteUser());
        ci.setHttpRequestHost(request.getRemoteHost());
        ci.setHttpRequestPort(request.getRemotePort());
        ci.setHttpRequestAddress(request.getRemoteAddr());
        ci.setHttpXForwardedFor(request.getHeader("X-Forwarded-For"));
        ci.setHttpForwarded(request.getHeader("Forwarded"));
        ci.setHttpXProxyUserIp(request.getHeader("X-ProxyUser-Ip"));
        ci.setHttpXForwardedHost(request.getHeader("X-Forwarded-Host"));
        ci.setHttpXForwardedProto(request.getHeader("X-Forwarded-Proto"));
        ci.setHttpAcceptLanguage(request.getHeader("Accept-Language"));
        ci.setHttpReferrer(request.getHeader("Referer"));
        String userHostAddress = ci.getHttpRequestAddress();
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(ci.getHttpXForwardedFor())) {
            // The local proxy appends the address it saw, so the last entry is the one to trust.
            String[] a = ci.getHttpXForwardedFor().trim().split("[,;]");
            if (a.length > 0) {
                userHostAddress = a[a.length - 1].trim();
            }
        }
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(ci.getHttpForwarded())) {
            String[] a = ci.getHttpForwarded().trim().split("[,;]");
            for (String string : a) {
                string = string.trim().toLowerCase();
                if (string.startsWith("for=")) {
                    string = string.substring("for=".length());
                    userHostAddress = string;
                }
            }
        }
        if ((NutsBlankable.isBlank(userHostAddress) || userHostAddress.endsWith("127.0.0.1")) && !NutsBlankable.isBlank(ci.getHttpXProxyUserIp())) {
            userHostAddress = ci.getHttpXProxyUserIp();
        }
        // This can still be blank or a loopback address when no header supplied a replacement.
        ci.setUserHostAddress(userHostAddress);
    }
}
