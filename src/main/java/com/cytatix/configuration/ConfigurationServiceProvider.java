/*
 * Routes configuration work to the ConfigurationService registered for a device model. The
 * constructor indexes each injected service by its getType value, paired with the configuration
 * class it declares. Each public method looks up the delegate by device model, throws
 * IllegalArgumentException when none matches, and hands the call to that service. Methods that
 * need a typed configuration first parse the caller's JSON string into the delegate's class, so
 * the service receives the type it was registered with. Service failures are rethrown as
 * RuntimeException carrying the original message.
 */
package com.cytatix.configuration;

import com.cytatix.configuration.el2p.ConfigureParams;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.configuration.Configuration;
import com.cytatix.model.configuration.SchemaValidationService;
import com.cytatix.model.request.ConfigurationRequest;
import com.cytatix.model.task.Task;
import com.cytatix.model.task.TaskDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import lombok.Value;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

@Slf4j
@Component
public class ConfigurationServiceProvider {

    @Value
    private static class ConfigurationServiceDelegate<T extends Configuration> {
        ConfigurationService<T> service;
        Class<T>                configurationClass;
    }

    /**
     * Keyed by each service's getType value but read with a device model, so a service is
     * reachable only when its type string equals the model exactly. It is filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, ConfigurationServiceDelegate<? extends Configuration>> servicesMap = new HashMap<>();
    private final SchemaValidationService                                            schemaValidationService;

    public ConfigurationServiceProvider(final List<ConfigurationService<? extends Configuration>> services,
                                        final SchemaValidationService schemaValidationService) {
        // HashMap.put replaces earlier entries, so if two services return the same type, the one
        // later in the injected list wins. The helper binds each service's wildcard to a named T,
        // so the service and its class stay matched.
        services.forEach(service -> this.servicesMap.put(service.getType(), createDelegate(service)));
        this.schemaValidationService = schemaValidationService;
    }

    @SneakyThrows
    public <T extends Configuration> DeviceConfigurationResponse configure(final Task task,
                                                                           final TaskDetail detail) {
        final ConfigurationRequest configurationRequest = task.getConfigurationRequest();
        // Validation runs before the model lookup, so an invalid request fails here even when no
        // service exists for its model.
        this.schemaValidationService.validateApplyConfig(configurationRequest);
        final String deviceModel = configurationRequest.getDeviceConfiguration()
                                                       .getDeviceIdentificationDTO()
                                                       .getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        // T is whatever the caller's inference picks, with no runtime check. The cast holds
        // together because the delegate's service and class were paired under one T.
        final ConfigurationServiceDelegate<T> delegate = castToConcrete(configurationServiceDelegate);
        final ConfigureParams<T> params = this.getParams(configurationRequest,
                                                         detail.getIpAddress(),
                                                         delegate.getConfigurationClass(),
                                                         task.getFileBytes());
        try {
            return delegate.getService().configure(params);
        } catch (final Exception e) {
            throw new RuntimeException("Configuration failed for device %s, cause: %s".formatted(params.getIpAddress(),
                                                                                                 e.getMessage()));
        }
    }

    /**
     * Parses the request's configuration JSON into configurationClass with a fresh JsonMapper,
     * then copies the IP, credentials, default-password flag and file bytes onto a new
     * ConfigureParams. A Jackson parse failure is rethrown wrapped in a RuntimeException.
     */
    private <T extends Configuration> ConfigureParams<T> getParams(final ConfigurationRequest configurationRequest,
                                                                   final String ipAddress,
                                                                   final Class<T> configurationClass,
                                                                   final byte[] fileBytes) {
        final String configurationStr = configurationRequest.getDeviceConfiguration().getConfiguration();
        final T configuration;
        try {
            configuration = new JsonMapper().readValue(configurationStr, configurationClass);
        } catch (final JacksonException e) {
            throw new RuntimeException(e);
        }
        final ConfigureParams<T> params = new ConfigureParams<>();
        params.setConfiguration(configuration);
        params.setIpAddress(ipAddress);
        params.setUpdateDefaultPassword(configurationRequest.isUpdateDefaultPassword());
        params.setUserName(configurationRequest.getUsername());
        params.setPassword(configurationRequest.getPassword());
        params.setFileBytes(fileBytes);
        return params;
    }

    private static <T extends Configuration> ConfigurationServiceDelegate<T> createDelegate(final ConfigurationService<T> service) {
        return new ConfigurationServiceDelegate<>(service, service.getConfigurationClass());
    }

    /**
     * Performs no runtime check. Callers keep it consistent by passing only objects built from
     * delegate.getConfigurationClass() to delegate.getService().
     */
    private static <T extends Configuration> ConfigurationServiceDelegate<T> castToConcrete(final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate) {
        return (ConfigurationServiceDelegate<T>) configurationServiceDelegate;
    }

    /**
     * Dispatches on params.getDeviceModel() instead of a DeviceIdentificationDTO and parses
     * nothing. Exceptions from the service propagate unchanged.
     */
    public void updateFirmware(final FirmwareUpdateParams params) {
        final String deviceModel = params.getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        configurationServiceDelegate.getService().updateFirmware(params);
    }

    /**
     * Needs no typed configuration, so it calls the service through the wildcard delegate without
     * a cast.
     */
    public String csvToJson(final DeviceIdentificationDTO identificationDTO,
                            final byte[] bytes) {
        final String deviceModel = identificationDTO.getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        final ConfigurationService<? extends Configuration> service = configurationServiceDelegate.getService();
        try {
            return service.csvToJson(bytes);
        } catch (final Exception e) {
            log.error("Unable to convert CSV to JSON", e);
            throw new RuntimeException("Unable to convert CSV to JSON, cause: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Parse failures from deserialize happen inside the try, so they are logged and wrapped a
     * second time. This gives a message such as "Unable to convert JSON to CSV, cause: Unable to
     * parse configuration JSON, cause: ...".
     */
    public <T extends Configuration> List<String> jsonToCsv(final DeviceIdentificationDTO identificationDTO,
                                                            final String configurationJson) {
        final String deviceModel = identificationDTO.getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        final ConfigurationServiceDelegate<T> delegate = castToConcrete(configurationServiceDelegate);
        final ConfigurationService<T> service = delegate.getService();
        try {
            final T typedConfiguration = deserialize(configurationJson, delegate.getConfigurationClass());
            return service.jsonToCsv(typedConfiguration);
        } catch (final Exception e) {
            log.error("Unable to convert JSON to CSV", e);
            throw new RuntimeException("Unable to convert JSON to CSV, cause: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Uses the same lookup and parse steps as jsonToCsv, then returns the service's string as is.
     */
    public <T extends Configuration> String encryptPasswordFieldsInJson(final DeviceIdentificationDTO identificationDTO,
                                                                       final String configurationJson) {
        final String deviceModel = identificationDTO.getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        final ConfigurationServiceDelegate<T> delegate = castToConcrete(configurationServiceDelegate);
        final ConfigurationService<T> service = delegate.getService();
        try {
            final T typedConfiguration = deserialize(configurationJson, delegate.getConfigurationClass());
            return service.encryptPasswordFieldsInJson(typedConfiguration);
        } catch (final Exception e) {
            log.error("Unable to encrypt JSON", e);
            throw new RuntimeException("Unable to encrypt JSON, cause: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Mirrors encryptPasswordFieldsInJson but calls the service's decrypt method. Errors are
     * logged and wrapped the same way.
     */
    public <T extends Configuration> String decryptPasswordFieldsInJson(final DeviceIdentificationDTO identificationDTO,
                                                                       final String configurationJson) {
        final String deviceModel = identificationDTO.getDeviceModel();
        final ConfigurationServiceDelegate<? extends Configuration> configurationServiceDelegate = this.servicesMap.get(
            deviceModel);
        if (configurationServiceDelegate == null) {
            throw new IllegalArgumentException("No service found for device model: " + deviceModel);
        }
        final ConfigurationServiceDelegate<T> delegate = castToConcrete(configurationServiceDelegate);
        final ConfigurationService<T> service = delegate.getService();
        try {
            final T typedConfiguration = deserialize(configurationJson, delegate.getConfigurationClass());
            return service.decryptPasswordFieldsInJson(typedConfiguration);
        } catch (final Exception e) {
            log.error("Unable to decrypt JSON", e);
            throw new RuntimeException("Unable to decrypt JSON, cause: %s".formatted(e.getMessage()));
        }
    }

    /**
     * Shared parse step for the JSON-taking methods. Unlike getParams, it keeps only the Jackson
     * message, not the exception itself.
     */
    private <T extends Configuration> T deserialize(final String configurationJson,
                                                   final Class<T> configurationClass) {
        final JsonMapper jsonMapper = new JsonMapper();
        try {
            return jsonMapper.readValue(configurationJson, configurationClass);
        } catch (final JacksonException e) {
            throw new RuntimeException("Unable to parse configuration JSON, cause: %s".formatted(e.getMessage()));
        }
    }

}
