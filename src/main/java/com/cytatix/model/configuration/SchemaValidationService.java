/*
 * Validates device configuration payloads against JSON Schema draft 2020-12 files that are
 * compiled once from the classpath when the service is built. Request and save objects are first
 * turned into JSON trees and checked against their envelope schema. The configuration string they
 * carry is then parsed and checked against the schema chosen by device model. Every check goes
 * through validate, which gathers all schema errors into one ConfigurationValidationException.
 * JSON parse failures escape unchecked through SneakyThrows.
 */
package com.cytatix.model.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.SpecificationVersion;
import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;
import com.cytatix.model.request.ConfigurationRequest;

import java.io.InputStream;
import java.util.List;

import lombok.SneakyThrows;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

@Service
public class SchemaValidationService {
    private static final String EL2P_DEVICE_MODEL = "EL2P";
    private static final String ES2P_DEVICE_MODEL = "ES2P";

    private static final String CONFIGURATION_SCHEMA_VALIDATION_FILE = "schemas/el2p-config-schema-validation.json";
    private static final String ES2P_CONFIGURATION_SCHEMA_VALIDATION_FILE = "schemas/es2p-config-schema-validation.json";
    public static final String PARAM_SCHEMA_VALIDATION_FILE = "schemas/el2p-param-schema-validation.json";
    public static final String DB_SCHEMA_VALIDATION_JSON = "schemas/el2p-db-config-schema-validation.json";
    public static final String SCHEMA_COMMON_VALIDATION_JSON = "schemas/el2p-common-schema-validation.json";

    /**
     * These schemas are compiled in the constructor and reused for every call, so no schema file
     * is read again after startup.
     */
    private final Schema configurationSchema;
    private final Schema es2pConfigurationSchema;
    private final Schema paramSchema;
    private final Schema saveConfigurationSchema;
    private final Schema commonSchema;

    private final ObjectMapper objectMapper;

    /**
     * All five files are read eagerly, so a missing resource fails bean creation rather than the
     * first request, with the IOException escaping unchecked.
     */
    @SneakyThrows
    public SchemaValidationService() {
        SchemaRegistry schemaRegistry = SchemaRegistry.withDefaultDialect(SpecificationVersion.DRAFT_2020_12);
        // load schema files from resources
        InputStream inputStream = new ClassPathResource(CONFIGURATION_SCHEMA_VALIDATION_FILE).getInputStream();
        this.configurationSchema = schemaRegistry.getSchema(inputStream);
        InputStream es2pInputStream = new ClassPathResource(ES2P_CONFIGURATION_SCHEMA_VALIDATION_FILE).getInputStream();
        this.es2pConfigurationSchema = schemaRegistry.getSchema(es2pInputStream);
        InputStream inputStreamParam = new ClassPathResource(PARAM_SCHEMA_VALIDATION_FILE).getInputStream();
        this.paramSchema = schemaRegistry.getSchema(inputStreamParam);
        InputStream saveInputStream = new ClassPathResource(DB_SCHEMA_VALIDATION_JSON).getInputStream();
        this.saveConfigurationSchema = schemaRegistry.getSchema(saveInputStream);
        InputStream commonInputStream = new ClassPathResource(SCHEMA_COMMON_VALIDATION_JSON).getInputStream();
        this.commonSchema = schemaRegistry.getSchema(commonInputStream);

        // initialize ObjectMapper
        this.objectMapper = new ObjectMapper();
        // With this setting valueToTree leaves out null fields, so a null value reaches the
        // schemas as a missing property rather than a JSON null, and that decides whether a
        // required rule or a type rule reports it.
        this.objectMapper.setDefaultPropertyInclusion(JsonInclude.Include.NON_NULL);
    }

    /**
     * The match ignores case, so "es2p" also selects the ES2P schema; any other model, null
     * included, falls back to the EL2P configuration schema.
     */
    private Schema getConfigurationSchemaForModel(String deviceModel) {
        if (ES2P_DEVICE_MODEL.equalsIgnoreCase(deviceModel)) {
            return this.es2pConfigurationSchema;
        }
        return this.configurationSchema;
    }

    /**
     * This overload always checks against the EL2P schema, whatever the device model.
     */
    @SneakyThrows
    public void validateConfiguration(String json) {
        JsonNode node = this.objectMapper.readTree(json);
        this.validate(this.configurationSchema, node);
    }

    /**
     * Malformed JSON makes readTree throw before any schema runs, and SneakyThrows passes that
     * exception on unchecked.
     */
    @SneakyThrows
    public void validateConfiguration(String json, String deviceModel) {
        JsonNode node = this.objectMapper.readTree(json);
        this.validate(this.getConfigurationSchemaForModel(deviceModel), node);
    }


    /**
     * The parameter schema runs first, so a request whose structure is wrong is reported before
     * its embedded configuration string is parsed.
     */
    public void validateApplyConfig(ConfigurationRequest configurationRequest){
        JsonNode node = this.objectMapper.valueToTree(configurationRequest);
        this.validate(this.paramSchema, node);

        String configuration = configurationRequest.getDeviceConfiguration().getConfiguration();
        String deviceModel = configurationRequest.getDeviceConfiguration().getDeviceIdentificationDTO().getDeviceModel();
        this.validateConfiguration(configuration, deviceModel);
    }

    /**
     * This follows the same two steps as validateApplyConfig, but the device model is read
     * straight from the entity rather than from a nested identification.
     */
    public void validateSaveConfig(DeviceConfiguration deviceConfiguration){
        JsonNode node = this.objectMapper.valueToTree(deviceConfiguration);
        this.validate(this.saveConfigurationSchema, node);

        String configuration = deviceConfiguration.getConfiguration();
        String deviceModel = deviceConfiguration.getDeviceModel();
        this.validateConfiguration(configuration, deviceModel);
    }

    /**
     * Only the identification fields are checked here, against the common schema.
     */
    public void validateIdentification(DeviceIdentificationDTO identificationDTO){
        JsonNode node = this.objectMapper.valueToTree(identificationDTO);
        this.validate(this.commonSchema, node);
    }

    @SneakyThrows
    public void validateConfiguration(DeviceIdentificationDTO identificationDTO, El2pConfiguration configuration){
        this.validateIdentification(identificationDTO);
    }

    private void validate(Schema schema, JsonNode node) {
        // The library returns the whole list of failures, so the exception reports every problem
        // at once rather than only the first.
        List<com.networknt.schema.Error> validationErrors = schema.validate(node);
        // A null list and an empty list both count as a pass.
        if (validationErrors != null && !validationErrors.isEmpty()) {
            throw new ConfigurationValidationException(validationErrors.stream()
                    .map(com.networknt.schema.Error::toString)
                    .toList());
        }
    }

}
