/*
 * Spring service that serves admin queries over package-access and click statistics. Most methods
 * pass a StatsCriteria and session to a repository, then rebuild each returned element as a new
 * object with readable keys. Rows from grouped repository queries hold their grouping keys inside
 * an "_id" object plus a "total" count, and these are flattened into top-level fields. Only
 * findAllAccesses calls Utils.checkAdmin before querying.
 */
package com.cts.nuts.enterprise.server.service;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;
import com.cts.nuts.enterprise.server.collections.access.dal.CustomRepo;
import com.cts.nuts.enterprise.server.collections.access.dal.PackageAccessRepository;
import com.cts.nuts.enterprise.server.collections.access.dal.PackageAccessStatsRepo;
import com.cts.nuts.enterprise.server.collections.access.dal.StatsCriteria;
import com.cts.nuts.enterprise.server.collections.click.dal.ClickStatsRepo;
import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.util.Utils;

import java.util.List;
import java.util.stream.Collectors;

import net.thevpc.nuts.NutsElements;
import net.thevpc.nuts.NutsObjectElement;
import net.thevpc.nuts.NutsSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NutsAdminServer {

    /**
     * Repositories injected by Spring; each query method uses one of them.
     */
    @Autowired
    CustomRepo crepo;
    @Autowired
    PackageAccessStatsRepo packageAccessStatsRepo;
    @Autowired
    ClickStatsRepo clickStatsRepo;
    @Autowired
    PackageAccessRepository accessRepo;

    /**
     * Returns every stored PackageAccess, but only after the admin check on the caller's HTTP
     * details.
     */
    public List<PackageAccess> findAllAccesses(CallerInfo info, NutsSession session) {
        // Runs before the query, so the repository is reached only if this call returns normally.
        Utils.checkAdmin(info.getHttp());
        return accessRepo.findAll();
    }

    /**
     * Turns each grouped row into an object with user, day and total, taken from _id.u, _id.d and
     * total.
     */
    public List<NutsObjectElement> findStatsAccessCount(CallerInfo info, StatsCriteria c, NutsSession session) {
        NutsElements elems = NutsElements.of(session);
        return packageAccessStatsRepo.findStatsAccessCount(c, session).stream().map(r -> {
            NutsObjectElement ro = r.asObject();
            NutsObjectElement _id = ro.getObject("_id");
            String u = _id.getString("u");
            String d = _id.getString("d");
            // Read as a long; the repository is expected to give every row a "total" member.
            long total = ro.getLong("total");
            return elems.ofObject()
                    .set("user", u)
                    .set("day", d)
                    .set("total", total)
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Like findStatsAccessCount, but the grouping key also carries userHostAddress, os and osDist,
     * which are copied under the same names.
     */
    public List<NutsObjectElement> findStatsAccessCount2(CallerInfo info, StatsCriteria c, NutsSession session) {
        NutsElements elems = NutsElements.of(session);
        return packageAccessStatsRepo.findStatsAccessCount2(c, session).stream().map(r -> {
            NutsObjectElement ro = r.asObject();
            NutsObjectElement _id = ro.getObject("_id");
            long total = ro.getLong("total");
            return elems.ofObject()
                    .set("user", _id.getString("u"))
                    .set("day", _id.getString("d"))
                    .set("userHostAddress", _id.getString("userHostAddress"))
                    .set("os", _id.getString("os"))
                    .set("osDist", _id.getString("osDist"))
                    .set("total", total)
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Per user and day counts split by access type and phase, read from _id.a and _id.p.
     */
    public List<NutsObjectElement> findStatsAccessOpsCount(CallerInfo info, StatsCriteria c, NutsSession session) {
        NutsElements elems = NutsElements.of(session);
        return packageAccessStatsRepo.findStatsOpsCount(c, session).stream().map(r -> {
            NutsObjectElement ro = r.asObject();
            NutsObjectElement _id = ro.getObject("_id");
            String u = _id.getString("u");
            String d = _id.getString("d");
            String a = _id.getString("a");
            String p = _id.getString("p");
            long total = ro.getLong("total");
            return elems.ofObject()
                    .set("user", u)
                    .set("day", d)
                    .set("accessType", a)
                    .set("accessPhase", p)
                    .set("total", total)
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Returns individual access records instead of counts. These rows are flat, so fields are read
     * from the row itself and not from an _id object.
     */
    public List<NutsObjectElement> findStatsAccessOps(CallerInfo info, StatsCriteria c, NutsSession session) {
        NutsElements elems = NutsElements.of(session);
        return packageAccessStatsRepo.findStatsOps(c, session).stream().map(r -> {
            NutsObjectElement ro = r.asObject();
            String u = ro.getString("u");
            String d = ro.getString("yearMonthDay");
            String accessType = ro.getString("accessType");
            String accessPhase = ro.getString("accessPhase");
            // Only the packageId's "full" member is kept; the rest of that object is dropped.
            String pid = ro.getObject("packageId").getString("full");
            // The record id comes from the "$oid" member of _id. The messages are read with
            // getSafeString, unlike the plain getString calls above.
            return elems.ofObject()
                    .set("_id", ro.getObject("_id").getSafe("$oid"))
                    .set("user", u)
                    .set("day", d)
                    .set("accessType", accessType)
                    .set("accessPhase", accessPhase)
                    .set("package", pid)
                    .set("userMessage", ro.getSafeString("userMessage"))
                    .set("appMessage", ro.getSafeString("appMessage"))
                    .build();
        }).collect(Collectors.toList());
    }

    /**
     * Click counts grouped by host address and day, read through the click statistics repository.
     */
    public List<NutsObjectElement> findStatsClickCount(CallerInfo info, StatsCriteria c, NutsSession session) {
        NutsElements elems = NutsElements.of(session);
        return clickStatsRepo.findStatsClickCount(c, session).stream().map(r -> {
            NutsObjectElement ro = r.asObject();
            NutsObjectElement _id = ro.getObject("_id");
            // The host address is placed under the key "user", so callers see the same shape as
            // the access-count results.
            String u = _id.getString("userHostAddress");
            String d = _id.getString("d");
            long total = ro.getLong("total");
            return elems.ofObject()
                    .set("user", u)
                    .set("day", d)
                    .set("total", total)
                    .build();
        }).collect(Collectors.toList());
    }

}
