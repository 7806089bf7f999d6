/*
 * Day and user filters for the statistics queries; a null leaves that filter open.
 */
package com.cts.nuts.enterprise.server.collections.access.dal;

import lombok.Data;

@Data
public class StatsCriteria {
    private String date;
    private String user;
}
