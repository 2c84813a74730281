package com.cytatix.model.configuration;

import lombok.Data;

/**
 * Base of every device model's configuration; ConfigurationService implementations are typed on it.
 */
@Data
public abstract class Configuration {
}
