/*
 * Copies the request's email setup into the device config. The SMTP settings replace the stored
 * server object, and the recipients are laid into the device's existing, fixed number of user
 * slots. A null email setup leaves the device config unchanged, and each of the two parts is
 * skipped on its own when its request value is null.
 */
package com.cytatix.configuration.el2p;

import static com.cytatix.configuration.Utils.booleanToBitValue;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigSmtpServer;
import com.cytatix.model.sunrise.config.ConfigSmtpUser;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EmailSettingsConfigurationGenerator extends ConfigurationGenerator {
    public EmailSettingsConfigurationGenerator(SunriseConfig sunriseConfig, El2pConfiguration configRequest) {
        super(sunriseConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        El2pConfiguration configRequest = getConfigRequest();
        El2pConfiguration.EmailSetup emailSetup = configRequest.getEmailSetup();
        if (emailSetup == null) {
            return;
        }

        SunriseConfig deviceConfig = getDeviceConfig();

        El2pConfiguration.SmtpSettings smtpSettings = emailSetup.getSmtpSettings();
        if (smtpSettings != null) {
            // Builds a fresh server object, so any field that is null in the request becomes null
            // on the device instead of keeping the old value; numbers become strings, e.g. port
            // 587 becomes "587", while a null number stays null.
            ConfigSmtpServer configSmtpServer = ConfigSmtpServer.builder()
                    .server(smtpSettings.getEmailServerAddress())
                    .fromAddr(smtpSettings.getSenderAddress())
                    .username(smtpSettings.getUsername())
                    .password(smtpSettings.getPassword())
                    .port(smtpSettings.getPort() == null ? null : String.valueOf(smtpSettings.getPort()))
                    .numRetry(smtpSettings.getNumberRetries() == null ? null : String.valueOf(smtpSettings.getNumberRetries()))
                    .retryInterval(smtpSettings.getTimeIntervalBetweenSending() == null ? null : String.valueOf(smtpSettings.getTimeIntervalBetweenSending()))
                    .authentication(booleanToBitValue(smtpSettings.getRequiresAuthentication()))
                    .security(smtpSettings.getSecurity())
                    .build();

            deviceConfig.setConfigSmtpServer(configSmtpServer);
        }

        List<El2pConfiguration.EmailRecipient> emailRecipients = emailSetup.getEmailRecipients();
        if (emailRecipients != null) {
            Iterator<El2pConfiguration.EmailRecipient> requestIterator = emailRecipients.iterator();
            // The slot count comes from the list already on the device config, which must be
            // non-null; the request list only fills those slots.
            int size = deviceConfig.getConfigSmtpUsers().size();
            List<ConfigSmtpUser> configSmtpUsers = new ArrayList<>(size);
            // With 3 slots and 1 recipient, slot 0 takes the recipient and slots 1 and 2 get an
            // empty, disabled entry; with 5 recipients only the first 3 are kept.
            for (int i = 0; i < size; i++) {
                // A null element inside the request list is treated the same as running out of
                // recipients.
                El2pConfiguration.EmailRecipient emailRecipient = requestIterator.hasNext()
                        ? requestIterator.next()
                        : null;
                ConfigSmtpUser configSmtpUser = emailRecipient == null
                        ? new ConfigSmtpUser("", "0")
                        : new ConfigSmtpUser(emailRecipient.getEmailAddress(), booleanToBitValue(emailRecipient.getEnable()));
                configSmtpUsers.add(configSmtpUser);
            }

            deviceConfig.setConfigSmtpUsers(configSmtpUsers);
        }
    }
}
