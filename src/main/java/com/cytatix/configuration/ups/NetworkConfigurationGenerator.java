/*
 * Translates the network section of a UPS configuration request into device configuration objects
 * on the UpsConfig returned by getDeviceConfig. generateConfiguration reads each optional
 * sub-section in turn: web access, SSH, NTP, syslog, timezone, date/time and DNS. For each one
 * present it builds the matching Config object and stores it on the device configuration. A
 * missing sub-section leaves that device setting untouched. Certificates and private keys arrive
 * Base64-encoded and are decoded to text before they are stored. If the whole network section is
 * absent, nothing is written.
 */
package com.cytatix.configuration.ups;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigDNS;
import com.cytatix.model.sunrise.config.ConfigDateTime;
import com.cytatix.model.sunrise.config.ConfigSSH;
import com.cytatix.model.sunrise.config.ConfigSyslog;
import com.cytatix.model.sunrise.config.ConfigTimesync;
import com.cytatix.model.sunrise.config.ConfigTimezone;
import com.cytatix.model.sunrise.config.ConfigWeb;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.Base64;

import org.apache.commons.lang3.Strings;

public class NetworkConfigurationGenerator extends ConfigurationGenerator {

    /**
     * Timezone value that selects a user-defined zone; it is compared ignoring case, so "custom
     * time code" also matches and causes the custom timezone string to be copied.
     */
    public static final String CUSTOM_TIME_CODE = "Custom Time Code";

    public NetworkConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration configRequest = getConfigRequest();
        UpsConfig deviceConfig = getDeviceConfig();

        // Network Part
        UpsConfiguration.Network network = configRequest.getNetwork();
        // With no network section the device configuration is left as it was, not cleared.
        if (network == null) {
            return; // nothing to do
        }

        // Network -> Web Access
        UpsConfiguration.WebAccessConfiguration requestWeb = network.getWebAccessConfiguration();
        if (requestWeb != null) {
            // Boolean flags pass through Utils.booleanToBitValue, and the ports and key passphrase
            // are copied as given; unlike the certificate and key below, the passphrase is not
            // Base64-decoded.
            ConfigWeb configWeb = ConfigWeb.builder()
                    .enableHTTP(Utils.booleanToBitValue(requestWeb.getEnableHTTP()))
                    .enableHTTPS(Utils.booleanToBitValue(requestWeb.getEnableHTTPS()))
                    .httpPort(requestWeb.getHttpPort())
                    .httpsPort(requestWeb.getHttpsPort())
                    .httpsPrivKeyPass(requestWeb.getHttpsPrivKeyPass())
                    .build();
            // The certificate and key are set after build because they must be decoded first. A
            // value that is not valid Base64 makes decode throw IllegalArgumentException, which
            // leaves the method before setConfigWeb, so no web settings are stored.
            if(requestWeb.getHttpsPrivateKey() != null || requestWeb.getHttpsCertificate() != null ){
                Base64.Decoder decoder = Base64.getDecoder();
                if(requestWeb.getHttpsCertificate() != null) {
                    byte[] base64decodedBytes = decoder.decode(requestWeb.getHttpsCertificate());
                    // The decoded bytes are turned into text with the platform default charset.
                    String httpsCertificate = new String(base64decodedBytes);
                    configWeb.setHttpsCertificate(httpsCertificate);
                }
                if(requestWeb.getHttpsPrivateKey() != null) {
                    byte[] base64decodedBytes = decoder.decode(requestWeb.getHttpsPrivateKey());
                    String httpsPrivateKey = new String(base64decodedBytes);
                    configWeb.setHttpsPrivateKey(httpsPrivateKey);
                }
            }
            deviceConfig.setConfigWeb(configWeb);
        }

        // Network -> SSH
        UpsConfiguration.SshConfig requestSSH = network.getSshConfig();
        if (requestSSH != null) {
            ConfigSSH configSSH = ConfigSSH.builder()
                    .enableSSH(Utils.booleanToBitValue(requestSSH.getSshAccess()))
                    .sshPort(requestSSH.getSshPort() == null ? null : String.valueOf(requestSSH.getSshPort()))
                    .build();
            deviceConfig.setConfigSSH(configSSH);
        }

        // Network -> NTP
        UpsConfiguration.Ntp requestNtp = network.getNtp();
        if (requestNtp != null) {
            ConfigTimesync configTimesync = ConfigTimesync.builder()
                    .enable(Utils.booleanToBitValue(requestNtp.getEnable()))
                    .primaryserver(requestNtp.getPrimaryServer())
                    .secondaryserver(requestNtp.getSecondaryServer())
                    .build();
            deviceConfig.setConfigTimesync(configTimesync);
        }

        // Network -> Syslog
        UpsConfiguration.SysLogConfiguration syslog = network.getSysLogConfiguration();
        if (syslog != null) {
            // The server certificate is copied raw here and then replaced by its decoded form
            // below whenever it is non-null, so a non-null value ends up stored decoded; the port
            // gets the same null guard as the SSH port.
            ConfigSyslog configSyslog = ConfigSyslog
                    .builder()
                    .enable(Utils.booleanToBitValue(syslog.getEnable()))
                    .server(syslog.getServerAddress())
                    .port(syslog.getServerPort() == null ? null : String.valueOf(syslog.getServerPort()))
                    .protocol(syslog.getProtocol())
                    .severityAlert(syslog.getSeverityAlert())
                    .severityCritical(syslog.getSeverityCritical())
                    .severityError(syslog.getSeverityError())
                    .severityWarning(syslog.getSeverityWarning())
                    .severityNotice(syslog.getSeverityNotice())
                    .severityInformational(syslog.getSeverityInformational())
                    .facility(syslog.getFacility())
                    .networkProtocol(syslog.getNetworkProtocol())
                    .provideClientCert(Utils.booleanToBitValue(syslog.getProvideClientCert()))
                    .serverCertificate(syslog.getServerCertificate())
                    .verifyServerCert(Utils.booleanToBitValue(syslog.getVerifyServerCert()))
                    .build();
            // Each of the three values is decoded independently. One that is null keeps what the
            // builder gave it; the client certificate and key are not set by the builder call
            // above, so they are only ever set here.
            if(syslog.getServerCertificate() != null || syslog.getClientCertificate() != null || syslog.getClientPrivateKey() != null ){
                Base64.Decoder decoder = Base64.getDecoder();
                if(syslog.getServerCertificate() != null) {
                    byte[] base64decodedBytes = decoder.decode(syslog.getServerCertificate());
                    String serverCertificate = new String(base64decodedBytes);
                    configSyslog.setServerCertificate(serverCertificate);
                }
                if(syslog.getClientCertificate() != null) {
                    byte[] base64decodedBytes = decoder.decode(syslog.getClientCertificate());
                    String clientCertificate = new String(base64decodedBytes);
                    configSyslog.setClientCertificate(clientCertificate);
                }
                if(syslog.getClientPrivateKey() != null) {
                    byte[] base64decodedBytes = decoder.decode(syslog.getClientPrivateKey());
                    String clientKey = new String(base64decodedBytes);
                    configSyslog.setClientPrivateKey(clientKey);
                }
            }
            deviceConfig.setConfigSyslog(configSyslog);
        }

        // Network -> Timezone
        UpsConfiguration.Timezone requestTimezone = network.getTimezone();
        if (requestTimezone != null) {
            ConfigTimezone configTimezone = new ConfigTimezone();
            String timezone = requestTimezone.getTimezone();
            configTimezone.setTimezone(timezone);
            // This comparison is case-insensitive and null-safe, and a null timezone does not
            // match. The custom timezone is copied only when the request names the custom option,
            // e.g. "CUSTOM TIME CODE"; for any other zone it is left unset.
            if (Strings.CI.equals(timezone, CUSTOM_TIME_CODE)) {
                configTimezone.setCustomTimezone(requestTimezone.getCustomTimezone());
            }
            deviceConfig.setConfigTimezone(configTimezone);
        }

        // Network -> DateTime
        UpsConfiguration.DateTime requestDateTime = network.getDateTime();
        if (requestDateTime != null) {
            // The date goes through Utils.convertDate, while the time string is copied unchanged.
            ConfigDateTime configDateTime = ConfigDateTime.builder()
                    .time(requestDateTime.getTime())
                    .date(Utils.convertDate(requestDateTime.getDate()))
                    .build();
            deviceConfig.setConfigDateTime(configDateTime);
        }

        // Network -> DNS
        UpsConfiguration.DNSConfiguration dnsConfiguration = network.getDnsConfiguration();
        // Only the two DNS server entries are mapped; either may be null and is passed on as is.
        if(dnsConfiguration != null){
            ConfigDNS configDNS = ConfigDNS.builder()
                    .dnsServer1(dnsConfiguration.getDnsServerOne())
                    .dnsServer2(dnsConfiguration.getDnsServerTwo())
                    .build();
            deviceConfig.setConfigDNS(configDNS);
        }
    }
}
