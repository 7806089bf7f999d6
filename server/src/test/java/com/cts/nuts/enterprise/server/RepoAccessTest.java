/*
 * Integration tests for the repository routes and the server service. Recommendation and failure
 * calls each store one access. Lookups answer from stored descriptors or version-less records, and
 * the service falls back to the runtime version or to the workspace when the store has nothing.
 * The helpers build stored records from checked ids, and each test inserts the records it needs.
 */
package com.cts.nuts.enterprise.server;

import static org.assertj.core.api.Assertions.assertThat;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;
import com.cts.nuts.enterprise.server.collections.access.dal.PackageAccessRepository;
import com.cts.nuts.enterprise.server.collections.descriptor.PackageDescriptor;
import com.cts.nuts.enterprise.server.collections.descriptor.dal.PackageDescriptorRepository;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageDescriptorInfo;
import com.cts.nuts.enterprise.server.collections.descriptor.model.PackageId;
import com.cts.nuts.enterprise.server.collections.id.PackageSimpleId;
import com.cts.nuts.enterprise.server.collections.id.dal.PackageSimpleIdRepository;
import com.cts.nuts.enterprise.server.model.CallerInfo;
import com.cts.nuts.enterprise.server.service.NutsServerService;
import com.cts.nuts.enterprise.server.util.Utils;
import com.cts.nuts.enterprise.server.viewmodel.RepoResult;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.thevpc.nuts.Nuts;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class RepoAccessTest extends ServerTestBase {
    static final String REPO = "/repo/org/example/demo/1.0/";
    /**
     * Agent with digest u1 and an os in name#version form; the message is kept only on some kinds
     * of access.
     */
    static final String BODY = "{\"agent\":{\"userDigest\":\"u1\",\"os\":\"linux#6.1\"},\"message\":\"bye\"}";

    @Autowired
    PackageAccessRepository accessRepo;
    @Autowired
    PackageDescriptorRepository pkgDesc;
    @Autowired
    PackageSimpleIdRepository pkgId;
    @Autowired
    NutsServerService srv;

    /**
     * Stored descriptor whose raw map holds just an id and a name, enough to see it echoed back.
     */
    PackageDescriptor descriptor(String id) {
        PackageDescriptor pd = new PackageDescriptor();
        pd.setId(new PackageId(Utils.checkId(id, session())));
        pd.setRaw(Map.of("id", id, "name", "Demo"));
        return pd;
    }

    /**
     * Version-less record; info may be null, which the version test relies on.
     */
    PackageSimpleId simpleId(String id, PackageDescriptorInfo info) {
        PackageSimpleId s = new PackageSimpleId();
        s.setId(new PackageId(Utils.checkId(id, session())));
        s.setInfo(info);
        return s;
    }

    @Test
    void recommendationsStoreOneAccessEachAndAnswerFromTheStoredDescriptor() {
        // With no stored descriptor, each kind answers unresolved with the id taken from the path.
        String[] types = {"bootstrap", "companion", "install", "update", "uninstall", "exec"};
        for (String type : types) {
            RepoResult r = post(REPO + type + "-recommendations.json", BODY, RepoResult.class).getBody();
            assertThat(r.getId()).isEqualTo("org.example:demo#1.0");
            assertThat(r.isResolved()).isFalse();
        }
        List<PackageAccess> accesses = accessRepo.findAll();
        // companion is stored as BOOTSTRAP, hence two BOOTSTRAP rows for six calls.
        assertThat(accesses).extracting(a -> a.getAccessType().name())
                .containsExactly("BOOTSTRAP", "BOOTSTRAP", "INSTALL", "UPDATE", "UNINSTALL", "EXEC");
        // Of the recommendation kinds, only uninstall keeps the caller's message.
        assertThat(accesses).extracting(a -> a.getUserMessage()).containsExactly(null, null, null, null, "bye", null);
        PackageAccess first = accesses.get(0);
        assertThat(first.getAccessPhase().name()).isEqualTo("BEFORE");
        assertThat(first.getCount()).isEqualTo(1L);
        assertThat(first.getFrom()).isNotNull().isEqualTo(first.getTo());
        assertThat(first.getPackageId().getFull()).isEqualTo("org.example:demo#1.0");
        // The os name is split from linux#6.1.
        assertThat(first.getClientInfo().getOsName()).isEqualTo("linux");
        // The call came straight from loopback with no forwarded header, so that is the host.
        assertThat(first.getHttp().getUserHostAddress()).isEqualTo("127.0.0.1");

        PackageDescriptor pd = descriptor("org.example:demo#1.0");
        PackageDescriptorInfo info = new PackageDescriptorInfo();
        info.setSecurityIssues(List.of("CVE-1"));
        info.setAlternatives(List.of("org.example:other"));
        info.setRecommendedVersion("1.1");
        pd.setInfo(info);
        // Once a descriptor with info is stored, calls resolve and return its advice fields.
        pkgDesc.insert(pd);
        RepoResult install = post(REPO + "install-recommendations.json", BODY, RepoResult.class).getBody();
        assertThat(install.isResolved()).isTrue();
        assertThat(install.getDescriptor()).containsEntry("name", "Demo");
        assertThat(install.getSecurityIssues()).containsExactly("CVE-1");
        assertThat(install.getRecommendedVersion()).isEqualTo("1.1");
        assertThat(install.getAlternatives()).containsExactly("org.example:other");
        RepoResult update = post(REPO + "update-recommendations.json", BODY, RepoResult.class).getBody();
        assertThat(update.isResolved()).isTrue();
        // update also resolves, but returns only the alternatives, not the descriptor or the
        // security issues.
        assertThat(update.getDescriptor()).isNull();
        assertThat(update.getSecurityIssues()).isNull();
        assertThat(update.getAlternatives()).containsExactly("org.example:other");
    }

    @Test
    void failuresStoreAnErrorAccessWithTheMessage() {
        // No companion failure route is used; every failure answers 200 and stores an ERROR access
        // with the message.
        String[] types = {"bootstrap", "install", "update", "uninstall", "exec"};
        for (String type : types) {
            ResponseEntity<RepoResult> r = post(REPO + type + "-failure-recommendations.json", BODY, RepoResult.class);
            assertThat(r.getStatusCode()).isEqualTo(HttpStatus.OK);
        }
        List<PackageAccess> accesses = accessRepo.findAll();
        assertThat(accesses).extracting(a -> a.getAccessType().name())
                .containsExactly("BOOTSTRAP", "INSTALL", "UPDATE", "UNINSTALL", "EXEC");
        assertThat(accesses).allSatisfy(a -> {
            assertThat(a.getAccessPhase().name()).isEqualTo("ERROR");
            assertThat(a.getUserMessage()).isEqualTo("bye");
        });
    }

    @Test
    void descriptorLookupsAnswerTheStoredRecordOrBadRequest() {
        ResponseEntity<String> missing = post(REPO + "descriptor.json", BODY, String.class);
        // With nothing stored, the lookup answers 400 and names the missing id.
        assertThat(missing.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(missing.getBody()).contains("not found org.example:demo#1.0");

        pkgDesc.insert(descriptor("org.example:demo#1.0"));
        RepoResult versioned = post(REPO + "descriptor.json", BODY, RepoResult.class).getBody();
        assertThat(versioned.isResolved()).isTrue();
        // The descriptor map here is the whole stored record, so the raw map sits under raw.
        assertThat((Map) versioned.getDescriptor().get("raw")).containsEntry("name", "Demo");

        PackageDescriptorInfo info = new PackageDescriptorInfo();
        info.setStableVersion("1.0");
        pkgId.insert(simpleId("demo", info));
        // A path without a version looks up the version-less record by its full id and returns its
        // info.
        RepoResult versionless = post("/repo/demo/descriptor.json", BODY, RepoResult.class).getBody();
        assertThat(versionless.getId()).isEqualTo("demo");
        assertThat((Map) versionless.getDescriptor().get("info")).containsEntry("stableVersion", "1.0");

        // Each of the three descriptor calls, the failed one included, stores a SEARCH access.
        assertThat(accessRepo.findAll()).extracting(a -> a.getAccessType().name()).containsOnly("SEARCH").hasSize(3);

        ResponseEntity<String> malformed = post("/repo/org/exam:ple/demo/1.0/descriptor.json", BODY, String.class);
        // A colon inside the group segment ends in a server error rather than 400.
        assertThat(malformed.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    @Test
    void nutsVersionComesFromTheStoredRecordElseFromTheRuntime() {
        CallerInfo caller = CallerInfo.newFilled();
        // With no record, all three keys are present and at least one holds the runtime version.
        assertThat(srv.getNutsVersion(caller, session())).containsOnlyKeys("recommendedVersion", "previewVersion", "stableVersion")
                .containsValue(Nuts.getVersion()).hasSize(3);

        pkgId.insert(simpleId("net.thevpc.nuts:nuts", null));
        // A record without info still falls back to the runtime version for every key.
        assertThat(srv.getNutsVersion(caller, session()).values()).containsOnly(Nuts.getVersion());

        // The earlier record is dropped first, since the lookup by full id returns a single
        // record.
        mongo.getDb().drop();
        PackageDescriptorInfo info = new PackageDescriptorInfo();
        info.setRecommendedVersion("0.8.4");
        info.setPreviewVersion("0.8.5");
        info.setStableVersion("0.8.3");
        pkgId.insert(simpleId("net.thevpc.nuts:nuts", info));
        assertThat(srv.getNutsVersion(caller, session())).containsEntry("recommendedVersion", "0.8.4")
                .containsEntry("previewVersion", "0.8.5").containsEntry("stableVersion", "0.8.3");
    }

    @Test
    void searchedDescriptorIsFoundInTheWorkspaceThenInTheStore() throws Exception {
        // Writes a descriptor file into the workspace, so it can be found there without the store.
        Path file = WORKSPACE.resolve("org/example/found/2.0/descriptor.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"id\":\"org.example:found#2.0\",\"name\":\"Found\"}");
        CallerInfo caller = CallerInfo.newFilled();

        // With the flag false, the existing workspace file is not used and the result is null.
        assertThat(srv.findPackageDescriptor("org.example:found#2.0", caller, false, session())).isNull();
        PackageDescriptor found = srv.findPackageDescriptor("org.example:found#2.0", caller, true, session());
        assertThat(found.getId().getArtifactId()).isEqualTo("found");
        assertThat(found.getRaw()).containsEntry("name", "Found");
        // The workspace hit has been saved to the store.
        assertThat(pkgDesc.count()).isEqualTo(1);

        Files.delete(file);
        // With the file gone, the same id still resolves from the store.
        assertThat(srv.findPackageDescriptor("org.example:found#2.0", caller, true, session()).getRaw()).containsEntry("name", "Found");
        assertThat(srv.findPackageDescriptor("org.example:absent#1.0", caller, true, session())).isNull();
    }

    @Test
    void repositoryQueriesAnswerFromTheStore() {
        for (String id : new String[]{"org.a:x#1.0", "org.a:x#2.0", "org.a:y#1.0", "org.b:x#1.0"}) {
            pkgDesc.insert(descriptor(id));
        }
        // findVersions matches both group and artifact, so the other group's x is left out.
        assertThat(pkgDesc.findVersions("org.a", "x")).extracting(d -> d.getId().getFull()).containsExactlyInAnyOrder("org.a:x#1.0", "org.a:x#2.0");
        // Three of the four descriptors share the group org.a.
        assertThat(pkgDesc.findByGroupId("org.a")).hasSize(3);
        assertThat(pkgDesc.count()).isEqualTo(4);

        post(REPO + "exec-recommendations.json", BODY, String.class);
        post(REPO + "exec-failure-recommendations.json", BODY, String.class);
        // One recommendation and one failure each store one access.
        assertThat(accessRepo.count()).isEqualTo(2);
    }
}
