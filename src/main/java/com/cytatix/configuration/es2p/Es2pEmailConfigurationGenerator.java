/*
 * Builds the email part of an ES2P device configuration by merging the requested SMTP settings
 * over the device's current email values. The generator holds the current device email from
 * construction, and generate reads the configuration's email setup. A missing setup or missing
 * SMTP settings yields an empty list, while a missing current email raises a validation exception.
 * Each non-null SMTP field overrides the matching current field, and the merged email is returned
 * as a single payload in a list.
 */
package com.cytatix.configuration.es2p;

import com.cytatix.model.configuration.es2p.Es2pConfiguration;
import com.cytatix.model.configuration.exception.ConfigurationValidationException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Es2pEmailConfigurationGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(Es2pEmailConfigurationGenerator.class);

    /**
     * Device-side flag strings that booleanToStatus maps true and false onto.
     */
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";

    /** Current device email (status/email), used to preserve fields the config omits. */
    private final Es2pConfigPayload.Email currentEmail;

    /**
     * A null currentEmail is accepted here; generate rejects it only when the configuration
     * actually carries SMTP settings to apply.
     */
    public Es2pEmailConfigurationGenerator(Es2pConfigPayload.Email currentEmail) {
        this.currentEmail = currentEmail;
    }

    /**
     * Returns either an empty list or a list holding exactly one payload, so callers can handle
     * both outcomes the same way.
     */
    public List<Es2pConfigPayload> generate(Es2pConfiguration configuration) {
        List<Es2pConfigPayload> payloads = new ArrayList<>();

        Es2pConfiguration.EmailSetup emailSetup = configuration.getEmailSetup();
        if (emailSetup == null) {
            LOG.info("No email setup found in ES2P configuration, skipping email");
            return payloads;
        }

        Es2pConfiguration.SmtpSettings smtp = emailSetup.getSmtpSettings();
        if (smtp == null) {
            LOG.warn("Email setup present but SMTP settings is null, skipping email");
            return payloads;
        }

        // This check comes after the two early returns, so a configuration without email never
        // needs the device's current values.
        if (currentEmail == null) {
            throw new ConfigurationValidationException(
                    "ES2P current email settings could not be determined",
                    List.of("Email configuration requires the current device 'status/email' values so"
                            + " that fields not present in the configuration are preserved rather than"
                            + " erased"));
        }

        // Start from the device's current email so any field the configuration omits keeps
        // its existing value rather than being reset.
        Es2pConfigPayload.Email.EmailBuilder emailBuilder = Es2pConfigPayload.Email.builder()
                .smtpserver(currentEmail.getSmtpserver())
                .smtpport(currentEmail.getSmtpport())
                .smtpoverssl(currentEmail.getSmtpoverssl())
                .smtpauthen(currentEmail.getSmtpauthen())
                .smtpusername(currentEmail.getSmtpusername())
                .smtppassword(currentEmail.getSmtppassword())
                .smtpaddrfrom(currentEmail.getSmtpaddrfrom())
                .smtpaddrto(currentEmail.getSmtpaddrto());

        // Overwrite only the fields present in the configuration.
        if (smtp.getEmailServerAddress() != null) {
            emailBuilder.smtpserver(smtp.getEmailServerAddress());
        }

        if (smtp.getPort() != null) {
            // The device field is text, so a port of 587 is sent as "587".
            emailBuilder.smtpport(String.valueOf(smtp.getPort()));
        }

        if (smtp.getSmtpOverSSL() != null) {
            // The null check guards the unboxing of the Boolean into booleanToStatus, so true is
            // sent as "enable" and false as "disable".
            emailBuilder.smtpoverssl(booleanToStatus(smtp.getSmtpOverSSL()));
        }

        if (smtp.getRequiresAuthentication() != null) {
            emailBuilder.smtpauthen(booleanToStatus(smtp.getRequiresAuthentication()));
        }

        if (smtp.getUsername() != null) {
            emailBuilder.smtpusername(smtp.getUsername());
        }

        if (smtp.getPassword() != null) {
            emailBuilder.smtppassword(smtp.getPassword());
        }

        if (smtp.getSenderAddress() != null) {
            emailBuilder.smtpaddrfrom(smtp.getSenderAddress());
        }

        if (smtp.getRecipientAddress() != null) {
            emailBuilder.smtpaddrto(smtp.getRecipientAddress());
        }

        Es2pConfigPayload payload = Es2pConfigPayload.builder()
                .email(emailBuilder.build())
                .build();

        // Logs only the requested values, so an omitted field shows as null even though its
        // current device value was kept.
        LOG.info("Generated ES2P email payload: server={}, port={}, ssl={}, auth={}",
                smtp.getEmailServerAddress(), smtp.getPort(),
                smtp.getSmtpOverSSL(), smtp.getRequiresAuthentication());

        payloads.add(payload);
        return payloads;
    }

    private String booleanToStatus(boolean value) {
        return value ? ENABLE : DISABLE;
    }
}
