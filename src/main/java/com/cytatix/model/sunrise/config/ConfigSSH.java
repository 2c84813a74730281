/*
 * Holds the SSH enable flag and port as strings, created through Lombok's builder.
 */
package com.cytatix.model.sunrise.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigSSH {
	private String enableSSH;
	private String sshPort;
}
