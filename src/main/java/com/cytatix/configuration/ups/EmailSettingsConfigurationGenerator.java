/*
 * Copies the email setup section of a request into the device's SMTP server settings and recipient
 * list. A missing section changes nothing, and each of the two parts is applied only when it is
 * present. The recipient list keeps the device's existing slot count and fills the slots in order
 * from the request.
 */
package com.cytatix.configuration.ups;

import static com.cytatix.configuration.Utils.booleanToBitValue;

import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.configuration.ups.UpsConfiguration.EmailRecipient;
import com.cytatix.model.configuration.ups.UpsConfiguration.EmailSetup;
import com.cytatix.model.configuration.ups.UpsConfiguration.SmtpSettings;
import com.cytatix.model.ups.config.ConfigSmtpServer;
import com.cytatix.model.ups.config.ConfigSmtpUser;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EmailSettingsConfigurationGenerator extends ConfigurationGenerator {

    public EmailSettingsConfigurationGenerator(UpsConfig upsConfig,
            UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration configRequest = getConfigRequest();
        EmailSetup emailSetup = configRequest.getEmailSetup();
        if (emailSetup == null) {
            return;
        }

        UpsConfig deviceConfig = getDeviceConfig();

        SmtpSettings smtpSettings = emailSetup.getSmtpSettings();
        if (smtpSettings != null) {
            // Port, retry count and retry interval stay null when absent; String.valueOf on a null
            // Integer would instead store the text "null".
            ConfigSmtpServer configSmtpServer = ConfigSmtpServer.builder()
                    .server(smtpSettings.getEmailServerAddress())
                    .fromAddr(smtpSettings.getSenderAddress())
                    .username(smtpSettings.getUsername())
                    .password(smtpSettings.getPassword())
                    .port(smtpSettings.getPort() == null ? null
                            : String.valueOf(smtpSettings.getPort()))
                    .numRetry(smtpSettings.getNumberRetries() == null ? null
                            : String.valueOf(
                                    smtpSettings.getNumberRetries()))
                    .retryInterval(smtpSettings.getTimeIntervalBetweenSending() == null ? null
                            : String.valueOf(
                                    smtpSettings.getTimeIntervalBetweenSending()))
                    .authentication(booleanToBitValue(
                            smtpSettings.getRequiresAuthentication()))
                    .security(smtpSettings.getSecurity())
                    .build();
            // The device's SMTP server object is replaced as a whole with this one.
            deviceConfig.setConfigSmtpServer(configSmtpServer);
        }

        List<EmailRecipient> emailRecipients = emailSetup.getEmailRecipients();
        // A null recipient list leaves the device list unchanged; an empty one fills every slot
        // with a blank entry.
        if (emailRecipients != null) {
            Iterator<EmailRecipient> requestIterator = emailRecipients.iterator();
            // The existing device list sets the size of the new one. With 5 device slots and 2
            // requested recipients, slots 1 to 2 come from the request and slots 3 to 5 are blank;
            // with 7 requested recipients, only the first 5 are kept.
            int size = deviceConfig.getConfigSmtpUsers().size();
            List<ConfigSmtpUser> configSmtpUsers = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                EmailRecipient emailRecipient = requestIterator.hasNext()
                        ? requestIterator.next()
                        : null;

                // Blank slots use an empty address and the string "0", built directly rather than
                // through booleanToBitValue.
                ConfigSmtpUser configSmtpUser = (emailRecipient == null)
                        ? new ConfigSmtpUser("", "0")
                        : new ConfigSmtpUser(
                                emailRecipient.getEmailAddress(),
                                booleanToBitValue(
                                        emailRecipient.getEnable()));
                configSmtpUsers.add(configSmtpUser);
            }

            deviceConfig.setConfigSmtpUsers(configSmtpUsers);
        }
    }
}
