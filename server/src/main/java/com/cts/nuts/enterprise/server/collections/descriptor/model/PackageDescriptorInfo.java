/*
 * Lombok data holder of descriptive package metadata: version hints, related packages, security
 * issues, icon, HTML description and last update time.
 */
package com.cts.nuts.enterprise.server.collections.descriptor.model;

import java.time.Instant;
import java.util.List;

import lombok.Data;

@Data
public class PackageDescriptorInfo {
    private List<String> securityIssues;
    private List<String> alternatives;
    private List<String> recommendations;
    private String recommendedVersion;
    private String stableVersion;
    private String previewVersion;
    private String smallIcon;
    private String longDescriptionHtml;
    private Instant lastUpdate;
}
