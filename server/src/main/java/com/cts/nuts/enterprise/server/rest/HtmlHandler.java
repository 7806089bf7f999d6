package com.cts.nuts.enterprise.server.rest;

import com.cts.nuts.enterprise.server.util.Utils;

import net.thevpc.nuts.NutsWorkspace;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Serves the landing page, the index.html resource beside this class.
 */
@Component
public class HtmlHandler {

    @Autowired
    NutsWorkspace workspace;

    public String index() {
        return Utils.loadResourceAsString("index.html", HtmlHandler.class, workspace.createSession());
    }
}
