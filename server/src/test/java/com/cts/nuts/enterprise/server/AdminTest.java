/*
 * Integration tests for the admin statistics: accesses are recorded through the repository routes,
 * then each query's rows are reduced to space-joined strings and compared. The record helper feeds
 * every access test, while the click test makes its own image hits. Expected days are built from
 * the UTC date string. A hand-made older access then checks how date and user filters narrow the
 * rows, and that an unknown date form is refused.
 */
package com.cts.nuts.enterprise.server;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;
import com.cts.nuts.enterprise.server.collections.access.dal.CustomRepo;
import com.cts.nuts.enterprise.server.collections.access.dal.StatsCriteria;
import com.cts.nuts.enterprise.server.collections.access.model.PackageAccessType;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;
import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.service.NutsAdminServer;
import com.cts.nuts.enterprise.server.util.Utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import net.thevpc.nuts.NutsObjectElement;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class AdminTest extends ServerTestBase {
    static final String REPO = "/repo/org/example/demo/1.0/";
    /**
     * First user's body; os and dist keep their name#version form in the count2 rows, and here
     * only the failure access keeps the message.
     */
    static final String U1 = "{\"agent\":{\"userDigest\":\"u1\",\"os\":\"linux#6.1\",\"osDist\":\"debian#12\"},\"message\":\"disk full\"}";
    /**
     * Digest only, so os and dist come back as null in the count2 rows.
     */
    static final String U2 = "{\"agent\":{\"userDigest\":\"u2\"}}";
    final String today = LocalDate.now(ZoneOffset.UTC).toString();
    /**
     * Non-null but empty client and http parts, passed where the admin calls take a caller.
     */
    final CallerInfo caller = CallerInfo.newFilled();

    @Autowired
    NutsAdminServer adm;
    @Autowired
    CustomRepo customRepo;

    /**
     * Stores four accesses for the same package: u1 gets two installs and one install failure, u2
     * one exec, which gives the totals 3 and 1 checked below.
     */
    void record() {
        post(REPO + "install-recommendations.json", U1, String.class);
        post(REPO + "install-recommendations.json", U1, String.class);
        post(REPO + "install-failure-recommendations.json", U1, String.class);
        post(REPO + "exec-recommendations.json", U2, String.class);
    }

    /**
     * Joins the named fields of each row with single spaces; a field missing from a row prints as
     * null.
     */
    static List<String> rows(List<NutsObjectElement> rows, String... names) {
        return rows.stream().map(r -> {
            StringBuilder s = new StringBuilder();
            for (String name : names) {
                s.append(s.length() == 0 ? "" : " ").append(r.getString(name));
            }
            return s.toString();
        }).collect(Collectors.toList());
    }

    StatsCriteria criteria(String date, String user) {
        StatsCriteria c = new StatsCriteria();
        c.setDate(date);
        c.setUser(user);
        return c;
    }

    @Test
    void findAllListsEveryAccessForLocalhostOnly() {
        record();
        ResponseEntity<PackageAccess[]> all = post("/admin/access/findAll", "{}", PackageAccess[].class);
        assertThat(all.getBody()).hasSize(4).allSatisfy(a -> assertThat(a.getPackageId().getFull()).isEqualTo("org.example:demo#1.0"));

        // A forwarded header sent from the loopback client makes the forwarded address the caller,
        // which is not local, so the call ends in a server error.
        ResponseEntity<String> refused = post("/admin/access/findAll", "{}", String.class, "X-Forwarded-For", "203.0.113.5");
        assertThat(refused.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Test
    void accessCountTotalsByUserAndDay() {
        record();
        // Grouped by digest and day: u1 has three accesses, u2 one.
        assertThat(rows(adm.findStatsAccessCount(caller, null, session()), "user", "day", "total"))
                .containsExactlyInAnyOrder("u1 " + today + " 3", "u2 " + today + " 1");
    }

    @Test
    void accessCount2AddsTheHostAndSystem() {
        record();
        // The same groups split by host and system; every call came from loopback.
        assertThat(rows(adm.findStatsAccessCount2(caller, null, session()), "user", "userHostAddress", "os", "osDist", "total"))
                .containsExactlyInAnyOrder("u1 127.0.0.1 linux#6.1 debian#12 3", "u2 127.0.0.1 null null 1");
    }

    @Test
    void opsCountTotalsByTypeAndPhase() {
        record();
        // The two install calls share type and phase, so they fold into one row with total 2.
        assertThat(rows(adm.findStatsAccessOpsCount(caller, null, session()), "user", "accessType", "accessPhase", "total"))
                .containsExactlyInAnyOrder("u1 INSTALL BEFORE 2", "u1 INSTALL ERROR 1", "u2 EXEC BEFORE 1");
    }

    @Test
    void opsListEachAccessNewestFirst() {
        record();
        List<NutsObjectElement> ops = adm.findStatsAccessOps(caller, null, session());
        // Rows are newest first, so the last posted exec leads and the two equal install rows
        // close the list.
        assertThat(rows(ops, "user", "day", "accessType", "accessPhase", "package", "userMessage")).containsExactly(
                "u2 " + today + " EXEC BEFORE org.example:demo#1.0 null",
                "u1 " + today + " INSTALL ERROR org.example:demo#1.0 disk full",
                "u1 " + today + " INSTALL BEFORE org.example:demo#1.0 null",
                "u1 " + today + " INSTALL BEFORE org.example:demo#1.0 null");
        assertThat(ops).allSatisfy(r -> assertThat(r.getString("_id")).hasSize(24));
    }

    @Test
    void clickCountTotalsByHostAndDay() {
        rest.getForEntity("/images/pixel.gif", byte[].class);
        rest.getForEntity("/images/pixel.gif", byte[].class);
        HttpHeaders forwarded = new HttpHeaders();
        forwarded.add("X-Forwarded-For", "203.0.113.5");
        // This third hit carries a forwarded header, so it is grouped under that address instead
        // of loopback.
        rest.exchange("/images/pixel.gif", HttpMethod.GET, new HttpEntity<>(forwarded), byte[].class);
        assertThat(rows(adm.findStatsClickCount(caller, null, session()), "user", "day", "total"))
                .containsExactlyInAnyOrder("127.0.0.1 " + today + " 2", "203.0.113.5 " + today + " 1");
        // On clicks the user filter matches the host address.
        assertThat(rows(adm.findStatsClickCount(caller, criteria(null, "203.0.113.5"), session()), "user"))
                .containsExactly("203.0.113.5");
    }

    @Test
    void aDateAUserOrBothNarrowTheRows() {
        record();
        PackageAccess old = new PackageAccess();
        old.setAccessType(PackageAccessType.SEARCH);
        old.setPackageId(new PackageId(Utils.checkId("org.example:old#0.1", session())));
        // Count 5 shows that totals add the count field, not the number of records.
        old.setCount(5L);
        // Only from is set; the day the filters see comes from it, far before today.
        old.setFrom(Instant.parse("2020-01-02T10:00:00Z"));
        customRepo.addAccess(old);

        // An exact day returns only the old access.
        assertThat(rows(adm.findStatsAccessCount(caller, criteria("2020-01-02", null), session()), "day", "total"))
                .containsExactly("2020-01-02 5");
        // A >= today filter drops the old access and keeps both recorded users.
        assertThat(rows(adm.findStatsAccessCount(caller, criteria(">=" + today, null), session()), "user"))
                .containsExactlyInAnyOrder("u1", "u2");
        assertThat(rows(adm.findStatsAccessOpsCount(caller, criteria(null, "u2"), session()), "user", "total"))
                .containsExactly("u2 1");
        // An open-start range up to that year's end catches only the old access.
        assertThat(rows(adm.findStatsAccessOps(caller, criteria("...2020-12-31", null), session()), "day"))
                .containsExactly("2020-01-02");
        assertThat(rows(adm.findStatsAccessCount2(caller, criteria(today, "u2"), session()), "user", "day", "total"))
                .containsExactly("u2 " + today + " 1");
        // Free text is not a date form and throws.
        assertThatThrownBy(() -> adm.findStatsAccessCount(caller, criteria("last week", null), session()))
                .isInstanceOf(IllegalArgumentException.class);
    }
}
