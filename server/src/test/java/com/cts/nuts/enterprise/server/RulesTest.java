/*
 * Checks the rules behind request recording: which header names the caller, how agent fields split
 * into name and version parts, where the language comes from, and which date filter forms parse.
 * Each helper builds a mock request and hands it to the rule under test. A real workspace session
 * is opened once per test instance for the client info builder.
 */
package com.cts.nuts.enterprise.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.model.ClientInfo;
import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.rest.RestUtils;
import com.cts.nuts.enterprise.server.util.Utils;
import com.cts.nuts.enterprise.server.viewmodel.RepoRequest;
import com.cts.nuts.enterprise.server.viewmodel.RequestAgent;

import java.time.LocalDate;
import java.util.Map;

import net.thevpc.nuts.Nuts;
import net.thevpc.nuts.NutsSession;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The caller's address, the client info and the date filters, without the application.
 */
class RulesTest {
    final NutsSession session = Nuts.openWorkspace().getWorkspace().createSession();

    /**
     * Headers come as name, value pairs, so the varargs must have an even count.
     */
    static String userHostAddress(String remoteAddress, String... headers) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr(remoteAddress);
        for (int i = 0; i < headers.length; i += 2) {
            request.addHeader(headers[i], headers[i + 1]);
        }
        HttpInfo http = new HttpInfo();
        RestUtils.fillHttpInfo(request, http);
        return http.getUserHostAddress();
    }

    @Test
    void forwardedHeadersNameTheCallerOnlyBehindALocalProxy() {
        String[] all = {"X-Forwarded-For", "203.0.113.1, 203.0.113.9", "Forwarded", "for=203.0.113.8, proto=http;for=203.0.113.2", "X-ProxyUser-Ip", "203.0.113.3"};
        // From loopback, X-Forwarded-For wins and its last entry is taken.
        assertThat(userHostAddress("127.0.0.1", all)).isEqualTo("203.0.113.9");
        // Without it, Forwarded comes next, and the last for value across its elements is taken.
        assertThat(userHostAddress("127.0.0.1", "Forwarded", all[3], "X-ProxyUser-Ip", all[5])).isEqualTo("203.0.113.2");
        // X-ProxyUser-Ip is the last header tried before the remote address.
        assertThat(userHostAddress("127.0.0.1", "X-ProxyUser-Ip", all[5])).isEqualTo("203.0.113.3");
        assertThat(userHostAddress("127.0.0.1")).isEqualTo("127.0.0.1");
        // From a non-local remote, every forwarded header is ignored.
        assertThat(userHostAddress("198.51.100.7", all)).isEqualTo("198.51.100.7");
    }

    /**
     * Builds client info for an agent, adding Accept-Language only when one is given; a null agent
     * is allowed.
     */
    ClientInfo clientInfo(RequestAgent agent, String acceptLanguage) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        if (acceptLanguage != null) {
            request.addHeader("Accept-Language", acceptLanguage);
        }
        RepoRequest base = new RepoRequest();
        base.setAgent(agent);
        CallerInfo info = RestUtils.fillClientInfo(request, base, session);
        return info.getClient();
    }

    @Test
    void agentFieldsAreSplitIntoNameAndVersion() {
        RequestAgent agent = new RequestAgent();
        agent.setRuntimeId("net.example:runtime#0.8.3");
        agent.setOs("linux#6.1");
        agent.setOsDist("debian#12");
        agent.setDesktop("not an id");
        // The s parameter becomes the simple version, and the version itself stops before the
        // query part.
        agent.setPlatform("java#17.0.15?s=17");
        agent.setShell("bash");
        ClientInfo ci = clientInfo(agent, null);
        assertThat(ci.getRuntimeId()).isEqualTo("net.example:runtime#0.8.3");
        assertThat(ci.getRuntimeName()).isEqualTo("net.example:runtime");
        assertThat(ci.getRuntimeVersion()).isEqualTo("0.8.3");
        assertThat(ci.getOsName() + " " + ci.getOsVersion()).isEqualTo("linux 6.1");
        assertThat(ci.getOsDistName() + " " + ci.getOsDistVersion()).isEqualTo("debian 12");
        // Text that is not an id is kept raw, with no name.
        assertThat(ci.getDesktop()).isEqualTo("not an id");
        assertThat(ci.getDesktopName()).isNull();
        assertThat(ci.getPlatformVersion()).isEqualTo("17.0.15");
        assertThat(ci.getPlatformSimpleVersion()).isEqualTo("17");
        assertThat(ci.getShellName()).isEqualTo("bash");
        // A plain name with no version gives an empty version, not null.
        assertThat(ci.getShellVersion()).isEmpty();

        agent.setPlatform("java#17.0.15");
        // Without s, the simple version is the full version.
        assertThat(clientInfo(agent, null).getPlatformSimpleVersion()).isEqualTo("17.0.15");
        assertThat(clientInfo(null, "fr").getOs()).isNull();
    }

    @Test
    void languageComesFromTheAgentLocaleElseFromAcceptLanguage() {
        RequestAgent agent = new RequestAgent();
        agent.setUserLocale("fr_FR");
        // The agent locale wins over Accept-Language, and its language is the part before the
        // underscore.
        assertThat(clientInfo(agent, "de").getUserLanguage()).isEqualTo("fr");
        agent.setUserLocale(null);
        ClientInfo ci = clientInfo(agent, "de,en-GB;q=0.5");
        // With no agent locale, the whole header becomes the locale and its first tag the
        // language.
        assertThat(ci.getUserLocale()).isEqualTo("de,en-GB;q=0.5");
        assertThat(ci.getUserLanguage()).isEqualTo("de");
        assertThat(clientInfo(agent, null).getUserLanguage()).isNull();
    }

    @Test
    void dateFiltersTakeEveryFormAndRefuseOthers() {
        assertThat(Utils.parseDate(null)).isNull();
        // today and yesterday use the default-zone date.
        assertThat(Utils.parseDate("today")).isEqualTo(LocalDate.now().toString());
        assertThat(Utils.parseDate("yesterday")).isEqualTo(LocalDate.now().minusDays(1).toString());
        assertThat(Utils.parseDate("2026-01-02")).isEqualTo("2026-01-02");
        // Comparison prefixes and ... ranges become Mongo operator maps, and an open end is left
        // out.
        assertThat(Utils.parseDate(">2026-01-02")).isEqualTo(Map.of("$gt", "2026-01-02"));
        assertThat(Utils.parseDate(">=2026-01-02")).isEqualTo(Map.of("$gte", "2026-01-02"));
        assertThat(Utils.parseDate("2026-01-02...")).isEqualTo(Map.of("$gte", "2026-01-02"));
        assertThat(Utils.parseDate("...2026-01-02")).isEqualTo(Map.of("$lte", "2026-01-02"));
        assertThat(Utils.parseDate("2026-01-02...2026-02-03")).isEqualTo(Map.of("$gte", "2026-01-02", "$lte", "2026-02-03"));
        // Month and day must have two digits; other text throws.
        assertThatThrownBy(() -> Utils.parseDate("2026-1-2")).isInstanceOf(IllegalArgumentException.class);
    }
}
