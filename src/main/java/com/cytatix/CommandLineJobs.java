/*
 * Turns the command-line arguments into one job, runs it through the configuration provider or the
 * schema validator, and prints the job's text result to standard output. run is the entry point
 * and stores an exit code that Spring reads through getExitCode once the runners finish. runJob
 * picks the job from the first argument. model checks the exact argument count and builds the
 * device identification. read loads a file as UTF-8 text.
 */
package com.cytatix;

import com.cytatix.configuration.ConfigurationServiceProvider;
import com.cytatix.configuration.el2p.FirmwareUpdateParams;
import com.cytatix.model.DeviceIdentificationDTO;
import com.cytatix.model.configuration.SchemaValidationService;
import com.cytatix.model.request.ConfigurationRequest;
import com.cytatix.model.task.Task;
import com.cytatix.model.task.TaskDetail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.stereotype.Component;

import tools.jackson.databind.json.JsonMapper;

/**
 * Runs one job of the ConfigurationServiceProvider (or a schema check) per command and prints its
 * result; a wrong command or a missing file prints the usage and gives exit code 2, a failed job 1.
 */
@Component
@RequiredArgsConstructor
public class CommandLineJobs implements CommandLineRunner, ExitCodeGenerator {
    private static final String USAGE = """
        usage: csv-to-json MODEL FILE.csv | json-to-csv MODEL FILE.json | encrypt MODEL FILE.json
             | decrypt MODEL FILE.json | validate MODEL FILE.json | configure REQUEST.json ADDRESS [FILE]
             | update-firmware MODEL ADDRESS FIRMWARE.bin USER PASSWORD""";

    private final ConfigurationServiceProvider provider;
    private final SchemaValidationService      schemaValidationService;
    /**
     * Starts at zero and is changed only by run's catch blocks; the component is a Spring
     * singleton, so getExitCode reports whatever run left here.
     */
    private       int                          exitCode;

    @Override
    public void run(final String... args) {
        try {
            System.out.println(this.runJob(args));
        } catch (final IllegalStateException | IOException e) {
            System.err.println(e.getMessage() + System.lineSeparator() + USAGE);
            this.exitCode = 2;
        } catch (final RuntimeException e) {
            System.err.println(e.getMessage());
            this.exitCode = 1;
        }
    }

    private String runJob(final String... args) throws IOException {
        // With no arguments the command is empty and falls to the default branch, so model never
        // reads args[0] from an empty array.
        final String command = args.length > 0 ? args[0] : "";
        switch (command) {
            case "csv-to-json" -> {
                // The CSV goes to the provider as raw bytes with no charset applied here, while
                // the JSON commands read their file as UTF-8 text.
                return this.provider.csvToJson(model(args, 3), Files.readAllBytes(Path.of(args[2])));
            }
            case "json-to-csv" -> {
                // The provider returns CSV lines, which are joined with the platform line
                // separator so the printed output is one block.
                return String.join(System.lineSeparator(), this.provider.jsonToCsv(model(args, 3), read(args[2])));
            }
            case "encrypt" -> {
                return this.provider.encryptPasswordFieldsInJson(model(args, 3), read(args[2]));
            }
            case "decrypt" -> {
                return this.provider.decryptPasswordFieldsInJson(model(args, 3), read(args[2]));
            }
            case "validate" -> {
                final String deviceModel = model(args, 3).getDeviceModel();
                // The success text is returned only if validateConfiguration returns without
                // throwing; anything it throws takes one of run's catch paths.
                this.schemaValidationService.validateConfiguration(read(args[2]), deviceModel);
                return "Configuration is valid";
            }
            case "configure" -> {
                if (args.length != 3 && args.length != 4) {
                    throw new IllegalStateException("configure takes REQUEST.json ADDRESS [FILE]");
                }
                final JsonMapper jsonMapper = new JsonMapper();
                final ConfigurationRequest request = jsonMapper.readValue(read(args[1]), ConfigurationRequest.class);
                // Without the optional fourth argument the Task is built with a null file.
                final byte[] file = args.length == 4 ? Files.readAllBytes(Path.of(args[3])) : null;
                return jsonMapper.writeValueAsString(this.provider.configure(new Task(request, file),
                                                                             new TaskDetail(args[2])));
            }
            case "update-firmware" -> {
                // Called only for its count check (six values including the command), and its
                // result is discarded; the model string then goes straight from args[1] into the
                // builder.
                model(args, 6);
                this.provider.updateFirmware(FirmwareUpdateParams.builder()
                                                                 .deviceModel(args[1])
                                                                 .ipAddress(args[2])
                                                                 .firmware(Files.readAllBytes(Path.of(args[3])))
                                                                 .userName(args[4])
                                                                 .password(args[5])
                                                                 .build());
                return "Firmware updated on " + args[2];
            }
            default -> throw new IllegalStateException("unknown command: " + command);
        }
    }

    /**
     * Example: csv-to-json calls this with length 3, meaning command, model and file; given only
     * two values it throws "csv-to-json takes 2 arguments", which run prints with the usage and
     * exit code 2.
     */
    private static DeviceIdentificationDTO model(final String[] args, final int length) {
        if (args.length != length) {
            throw new IllegalStateException(args[0] + " takes " + (length - 1) + " arguments");
        }
        return new DeviceIdentificationDTO(args[1]);
    }

    private static String read(final String file) throws IOException {
        return Files.readString(Path.of(file), StandardCharsets.UTF_8);
    }

    @Override
    public int getExitCode() {
        return this.exitCode;
    }
}
