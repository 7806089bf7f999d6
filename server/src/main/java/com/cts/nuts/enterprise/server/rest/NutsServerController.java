/*
 * Handles the server's HTTP endpoints: a home page, the runtime version, image content, and a POST
 * endpoint under /repo that answers recommendation and descriptor queries for a package. A /repo
 * request path is parsed into a Nuts id, the final path segment chooses which service method to
 * call, and that method's result becomes the response body. Before each service call, caller
 * details are gathered from the servlet request and the posted body through RestUtils. Exceptions
 * thrown by the service calls are mapped to 404 or 400 in this class, while errors before those
 * calls fall through to AppErrorHandler.
 */
package com.cts.nuts.enterprise.server.rest;

import com.cts.nuts.enterprise.server.model.HttpInfo;
import com.cts.nuts.enterprise.server.service.Content;
import com.cts.nuts.enterprise.server.service.NutsServerService;
import com.cts.nuts.enterprise.server.viewmodel.RepoRequest;
import com.cts.nuts.enterprise.server.viewmodel.RepoResult;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.thevpc.nuts.NutsId;
import net.thevpc.nuts.NutsIdParser;
import net.thevpc.nuts.NutsNotFoundException;
import net.thevpc.nuts.NutsSession;
import net.thevpc.nuts.NutsWorkspace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.HandlerMapping;

@RestController
public class NutsServerController {

    /**
     * Backend for every data endpoint; this controller only turns URLs and request data into calls
     * on it.
     */
    @Autowired
    NutsServerService srv;

    /**
     * The workspace bean from the application class, used for the runtime version and to create a
     * session for each repo request.
     */
    @Autowired
    NutsWorkspace workspace;

    @Autowired
    HtmlHandler htmlHandler;

    @GetMapping(value = {"/"})
    public ResponseEntity<?> root() {
        // Returns whatever index() builds with status 200, leaving the content type to Spring's
        // message conversion.
        return new ResponseEntity(htmlHandler.index(), HttpStatus.OK);
    }

    @GetMapping(value = {"/version"})
    public ResponseEntity<?> version() {
        // Only the version part of the workspace runtime id is returned, as plain text.
        return new ResponseEntity(workspace.getRuntimeId().getVersion().toString(), HttpStatus.OK);
    }

    @GetMapping(value = {"/images/**"})
    public ResponseEntity<?> images(HttpServletRequest request) {
        String restOfTheUrl = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        if (restOfTheUrl == null) {
            return new ResponseEntity("NOT FOUND", HttpStatus.NOT_FOUND);
        }

        // Only the first value of each query parameter is passed on, and a parameter with no
        // values is dropped.
        Map<String, String> extraParams = new HashMap<>();
        for (Map.Entry<String, String[]> e : request.getParameterMap().entrySet()) {
            String[] values = e.getValue();
            if (values.length > 0) {
                extraParams.put(e.getKey(), values[0]);
            }
        }
        HttpInfo http = new HttpInfo();
        RestUtils.fillHttpInfo(request, http);
        // substring(8) removes the 8-character /images/ prefix, so /images/a/b.png is looked up as
        // a/b.png.
        Content content = srv.onImage(restOfTheUrl.substring(8), extraParams, http);
        // A null content means the service had nothing for this path.
        if (content == null) {
            return new ResponseEntity("NOT FOUND", HttpStatus.NOT_FOUND);
        }
        // The bytes are served from memory, and the Content-Length header uses getSize rather than
        // the array length, so the two are expected to match; a content type that
        // MediaType.valueOf cannot parse makes it throw, and the global handler turns that into
        // 500.
        InputStreamResource resource = new InputStreamResource(new ByteArrayInputStream(content.getBytes()));
        return ResponseEntity.ok()
                .contentLength(content.getSize())
                .contentType(MediaType.valueOf(content.getContentType()))
                .body(resource);
    }

    @PostMapping(value = {"/repo/**"})
    public ResponseEntity<?> repo(@RequestBody RepoRequest q, HttpServletRequest request) {
        // A new session is created for each request and used both for parsing the id and for every
        // service call below.
        NutsSession session = workspace.createSession();
        String restOfTheUrl = (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
        // Any path not under /repo/ skips all parsing and ends in the final 404.
        if (restOfTheUrl != null && restOfTheUrl.startsWith("/repo/")) {
            restOfTheUrl = restOfTheUrl.substring("/repo/".length());
            // The path is read as group segments, then artifact, then version, then file name; for
            // example a/b/app/2/descriptor.json splits into [a, b, app, 2, descriptor.json].
            String[] parts = restOfTheUrl.split("/");
            // With three or more segments, every segment before the last three becomes the group,
            // joined with dots; the example above gives a.b:app#2, and exactly three segments such
            // as app/2/descriptor.json give an empty group and the string :app#2.
            if (parts.length >= 3) {
                StringBuilder gid = new StringBuilder();
                for (int i = 0; i < parts.length - 3; i++) {
                    if (i > 0) {
                        gid.append(".");
                    }
                    gid.append(parts[i]);
                }
                // setLenient(false) asks the parser to reject malformed ids; anything it throws
                // happens outside the try blocks below, so it reaches AppErrorHandler instead of
                // the local 400.
                NutsId id = NutsIdParser.of(session).setLenient(false).parse(gid + ":" + parts[parts.length - 3] + "#" + parts[parts.length - 2]);
                // The file name picks the service call, and an unrecognized name leaves the switch
                // and ends in the final 404. In every case a NutsNotFoundException becomes 404 and
                // any other exception becomes 400 with the exception text added to the body.
                switch (parts[parts.length - 1]) {
                    // Bootstrap and companion recommendation files both go to the same
                    // pre-bootstrap call.
                    case "bootstrap-recommendations.json":
                    case "companion-recommendations.json": {
                        RepoResult r = null;
                        try {
                            // Caller info is built inside the try, so a failure while collecting
                            // it is also answered with 400.
                            r = srv.onPreBootstrap(id.toString(),
                                            RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "bootstrap-failure-recommendations.json": {
                        RepoResult r = null;
                        try {
                            // Failure variants also pass the message carried in the posted body
                            // along with the id.
                            r = srv.onFailBootstrap(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "install-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onPreInstall(id.toString(),
                                            RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "install-failure-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onFailInstall(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "update-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onPreUpdate(id.toString(),
                                            RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "update-failure-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onFailUpdate(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "uninstall-recommendations.json": {
                        RepoResult r = null;
                        try {
                            // Unlike the other pre-action calls, the pre-uninstall call also
                            // receives the message from the body.
                            r = srv.onPreUninstall(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "uninstall-failure-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onFailUninstall(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "exec-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onPreExec(id.toString(),
                                            RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "exec-failure-recommendations.json": {
                        RepoResult r = null;
                        try {
                            r = srv.onFailExec(id.toString(),q.getMessage(),
                                    RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                    case "descriptor.json": {
                        RepoResult r = null;
                        try {
                            // With a version present, the descriptor lookup uses the full
                            // group:artifact#version id.
                            r = srv.findStoredDescriptor(id.toString(),RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                }
            } else if (parts.length >= 2) {
                // Only exactly two segments reach this branch, so the loop adds nothing and the
                // group stays empty; for example app/descriptor.json parses the string :app, which
                // has no version.
                StringBuilder gid = new StringBuilder();
                for (int i = 0; i < parts.length - 2; i++) {
                    if (i > 0) {
                        gid.append(".");
                    }
                    gid.append(parts[i]);
                }
                NutsId id = NutsIdParser.of(session).setLenient(false).parse(gid + ":" + parts[parts.length - 2]);
                // Without a version, only descriptor.json is answered.
                switch (parts[parts.length - 1]) {
                    case "descriptor.json": {
                        RepoResult r = null;
                        try {
                            r = srv.findStoredDescriptor(id.toString(),RestUtils.fillClientInfo(request, q, session), session);
                        } catch (NutsNotFoundException ex) {
                            return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
                        } catch (Exception ex) {
                            return new ResponseEntity("BAD_REQUEST:" + ex, HttpStatus.BAD_REQUEST);
                        }
                        return new ResponseEntity(r, HttpStatus.OK);
                    }
                }
            }
        }
        // Reached for paths outside /repo/, paths with a single segment, and unrecognized file
        // names.
        return new ResponseEntity("NOT_FOUND", HttpStatus.NOT_FOUND);
    }


}
