/*
 * Starts the server as a Spring Boot application, either standalone through main or as a servlet
 * deployment through configure, with Mongo repositories enabled. It also publishes one Nuts
 * workspace bean, opened from a configured argument string, for other components to inject.
 */
package com.cts.nuts.enterprise.server;

import net.thevpc.nuts.Nuts;
import net.thevpc.nuts.NutsWorkspace;
import net.thevpc.nuts.boot.NutsApiUtils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Bean;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@SpringBootApplication
@EnableMongoRepositories
public class NutsEnterpriseServerApplication extends SpringBootServletInitializer {

    /**
     * Filled from the nuts.args property; the placeholder gives no default, so the property must
     * be set before the workspace bean can be created.
     */
    @Value("${nuts.args}")
    private String nutsArguments;

    public static void main(String[] args) {
        SpringApplication.run(NutsEnterpriseServerApplication.class, args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(NutsEnterpriseServerApplication.class);
    }

    @Bean
    public NutsWorkspace nutsWorkspace() {
        // The property is split like a command line into an argument array before the workspace is
        // opened, and the resulting workspace is the single instance injected elsewhere.
        String[] args = NutsApiUtils.parseCommandLineArray(nutsArguments);
        return Nuts.openWorkspace(args).getWorkspace();
    }

}
