/*
 * Serves one POST endpoint that lists package access records. It turns the servlet request and
 * JSON body into caller details, then passes them with a new workspace session to the admin
 * service, which returns the list.
 */
package com.cts.nuts.enterprise.server.rest;

import com.cts.nuts.enterprise.server.collections.access.PackageAccess;
import com.cts.nuts.enterprise.server.service.NutsAdminServer;
import com.cts.nuts.enterprise.server.service.NutsServerService;
import com.cts.nuts.enterprise.server.viewmodel.FindAllAccessRequest;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.thevpc.nuts.NutsSession;
import net.thevpc.nuts.NutsWorkspace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class NutsServerAdminController {

    @Autowired
    NutsServerService srv;
    @Autowired
    NutsAdminServer adm;

    /**
     * One workspace shared by every request; sessions are created from it per call rather than
     * kept in a field.
     */
    @Autowired
    NutsWorkspace workspace;

    @PostMapping("/admin/access/findAll")
    public List<PackageAccess> findAllAccess(@RequestBody FindAllAccessRequest q, HttpServletRequest request) {
        // Each call opens a fresh session on the shared workspace. That one session serves both
        // the client info and the lookup.
        NutsSession session = workspace.createSession();
        // Caller details, including a client address that may come from proxy headers, are built
        // before the lookup runs.
        return adm.findAllAccesses(RestUtils.fillClientInfo(request, q, session), session);
    }


}
