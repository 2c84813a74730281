/*
 * Copies the network section of an El2p configuration request into the device's SunriseConfig, one
 * subsection at a time: web access, SSH, NTP time sync, syslog, timezone, date and time, 802.1X on
 * interface 1, and DNS. Each subsection present in the request builds a fresh device object that
 * is set on the device config. A subsection missing from the request leaves that device entry
 * untouched. Certificates and private keys arrive Base64-encoded and are stored as decoded text. A
 * request without a network section changes nothing.
 */
package com.cytatix.configuration.el2p;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigDNS;
import com.cytatix.model.sunrise.config.ConfigDateTime;
import com.cytatix.model.sunrise.config.ConfigIEEE8021xIF1;
import com.cytatix.model.sunrise.config.ConfigSSH;
import com.cytatix.model.sunrise.config.ConfigSyslog;
import com.cytatix.model.sunrise.config.ConfigTimesync;
import com.cytatix.model.sunrise.config.ConfigTimezone;
import com.cytatix.model.sunrise.config.ConfigWeb;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.Base64;

import org.apache.commons.lang3.Strings;

public class NetworkConfigurationGenerator extends ConfigurationGenerator {

  public NetworkConfigurationGenerator(
      SunriseConfig sunriseConfig, El2pConfiguration configRequest) {
    super(sunriseConfig, configRequest);
  }

  /**
   * Marker timezone name. The custom timezone string is copied to the device only when the
   * requested timezone equals this name, ignoring case.
   */
  public static final String CUSTOM_TIME_CODE = "Custom Time Code";

  /**
   * Sections run in a fixed order and share only the device config. If one section throws, for
   * example on malformed Base64, the later sections are never written, while the earlier ones stay
   * applied.
   */
  @Override
  public void generateConfiguration() {
    El2pConfiguration configRequest = getConfigRequest();
    SunriseConfig deviceConfig = getDeviceConfig();
    El2pConfiguration.Network network = configRequest.getNetwork();
    if (network == null) {
      return;
    }

    El2pConfiguration.WebAccessConfiguration requestWeb = network.getWebAccessConfiguration();

    if (requestWeb != null) {
      // Boolean flags are converted with Utils.booleanToBitValue. The ports and the key passphrase
      // pass through unchanged.
      ConfigWeb configWeb =
          ConfigWeb.builder()
              .enableHTTP(Utils.booleanToBitValue(requestWeb.getEnableHTTP()))
              .enableHTTPS(Utils.booleanToBitValue(requestWeb.getEnableHTTPS()))
              .httpPort(requestWeb.getHttpPort())
              .httpsPort(requestWeb.getHttpsPort())
              .httpsPrivKeyPass(requestWeb.getHttpsPrivKeyPass())
              .build();

      // The decoder is created only when there is something to decode. Base64.Decoder.decode
      // throws IllegalArgumentException on malformed input. new String reads the decoded bytes in
      // the platform default charset.
      if (requestWeb.getHttpsPrivateKey() != null || requestWeb.getHttpsCertificate() != null) {
        Base64.Decoder decoder = Base64.getDecoder();
        if (requestWeb.getHttpsCertificate() != null) {
          String httpsCertificate = new String(decoder.decode(requestWeb.getHttpsCertificate()));
          configWeb.setHttpsCertificate(httpsCertificate);
        }
        if (requestWeb.getHttpsPrivateKey() != null) {
          String httpsPrivateKey = new String(decoder.decode(requestWeb.getHttpsPrivateKey()));
          configWeb.setHttpsPrivateKey(httpsPrivateKey);
        }
      }
      // Set on the device config only after both optional decodes, so the stored object already
      // holds the decoded certificate and key.
      deviceConfig.setConfigWeb(configWeb);
    }

    El2pConfiguration.SshConfig requestSSH = network.getSshConfig();

    if (requestSSH != null) {
      // A missing SSH port stays null instead of becoming the text "null". Any other value is
      // turned into text, so 22 becomes "22".
      ConfigSSH configSSH =
          ConfigSSH.builder()
              .enableSSH(Utils.booleanToBitValue(requestSSH.getSshAccess()))
              .sshPort(
                  requestSSH.getSshPort() == null ? null : String.valueOf(requestSSH.getSshPort()))
              .build();

      deviceConfig.setConfigSSH(configSSH);
    }

    El2pConfiguration.Ntp requestNtp = network.getNtp();

    if (requestNtp != null) {
      // The enable flag is converted like the other flags. Both server addresses are copied as
      // given, null included.
      ConfigTimesync configTimesync =
          ConfigTimesync.builder()
              .enable(Utils.booleanToBitValue(requestNtp.getEnable()))
              .primaryserver(requestNtp.getPrimaryServer())
              .secondaryserver(requestNtp.getSecondaryServer())
              .build();

      deviceConfig.setConfigTimesync(configTimesync);
    }

    El2pConfiguration.SysLogConfiguration syslog = network.getSysLogConfiguration();

    if (syslog != null) {
      // The syslog port uses the same null-preserving conversion as the SSH port. Protocol,
      // facility and severity values are copied as given, without checks.
      ConfigSyslog configSyslog =
          ConfigSyslog.builder()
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

      // Each of the three Base64 fields is decoded on its own, so a request may carry any mix of
      // them. A decoded server certificate overwrites the value passed to the builder above.
      if (syslog.getServerCertificate() != null
          || syslog.getClientCertificate() != null
          || syslog.getClientPrivateKey() != null) {
        Base64.Decoder decoder = Base64.getDecoder();
        if (syslog.getServerCertificate() != null) {
          String serverCertificate = new String(decoder.decode(syslog.getServerCertificate()));
          configSyslog.setServerCertificate(serverCertificate);
        }
        if (syslog.getClientCertificate() != null) {
          String clientCertificate = new String(decoder.decode(syslog.getClientCertificate()));
          configSyslog.setClientCertificate(clientCertificate);
        }
        if (syslog.getClientPrivateKey() != null) {
          String clientKey = new String(decoder.decode(syslog.getClientPrivateKey()));
          configSyslog.setClientPrivateKey(clientKey);
        }
      }

      deviceConfig.setConfigSyslog(configSyslog);
    }

    El2pConfiguration.Timezone requestTimezone = network.getTimezone();

    if (requestTimezone != null) {
      // Built with a constructor and setters rather than a builder, so the custom timezone field
      // is set only by the branch below.
      ConfigTimezone configTimezone = new ConfigTimezone();

      String timezone = requestTimezone.getTimezone();
      configTimezone.setTimezone(timezone);

      // Strings.CI.equals is case-insensitive and null-safe. For example, "custom time code"
      // matches, while a null or any other timezone skips the custom value even if the request
      // supplied one.
      if (Strings.CI.equals(timezone, CUSTOM_TIME_CODE)) {
        configTimezone.setCustomTimezone(requestTimezone.getCustomTimezone());
      }
      deviceConfig.setConfigTimezone(configTimezone);
    }

    El2pConfiguration.DateTime requestDateTime = network.getDateTime();

    if (requestDateTime != null) {
      // The time string is copied as is. The date passes through Utils.convertDate before it is
      // stored.
      ConfigDateTime configDateTime =
          ConfigDateTime.builder()
              .time(requestDateTime.getTime())
              .date(Utils.convertDate(requestDateTime.getDate()))
              .build();

      deviceConfig.setConfigDateTime(configDateTime);
    }

    El2pConfiguration.IEEE8021xIF1Configuration requestIeee8021xIf1 =
        network.getIeee8021XIF1Configuration();

    if (requestIeee8021xIf1 != null) {
      // The outer identity, user name, password, key passphrase and EAP type are copied verbatim.
      // Only the four flags are converted.
      ConfigIEEE8021xIF1 configIEEE8021xIF1 =
          ConfigIEEE8021xIF1.builder()
              .enable(Utils.booleanToBitValue(requestIeee8021xIf1.getEnable()))
              .verifyCert(Utils.booleanToBitValue(requestIeee8021xIf1.getVerifyCert()))
              .allowCertInvalidDate(
                  Utils.booleanToBitValue(requestIeee8021xIf1.getAllowCertificateInvalidDate()))
              .allowUnsetClock(Utils.booleanToBitValue(requestIeee8021xIf1.getAllowUnsetClock()))
              .outerIdentity(requestIeee8021xIf1.getOuterIdentity())
              .clientPrivKeyPass(requestIeee8021xIf1.getClientPrivKeyPass())
              .userName(requestIeee8021xIf1.getUserName())
              .password(requestIeee8021xIf1.getPassword())
              .EAPType(requestIeee8021xIf1.getEapType())
              .build();

      // Same independent Base64 decoding as for syslog, here for the 802.1X server certificate,
      // client certificate and client private key.
      if (requestIeee8021xIf1.getServerCertificate() != null
          || requestIeee8021xIf1.getClientCertificate() != null
          || requestIeee8021xIf1.getClientPrivateKey() != null) {
        Base64.Decoder decoder = Base64.getDecoder();
        if (requestIeee8021xIf1.getServerCertificate() != null) {
          String serverCertificate =
              new String(decoder.decode(requestIeee8021xIf1.getServerCertificate()));
          configIEEE8021xIF1.setServerCertificate(serverCertificate);
        }
        if (requestIeee8021xIf1.getClientCertificate() != null) {
          String clientCertificate =
              new String(decoder.decode(requestIeee8021xIf1.getClientCertificate()));
          configIEEE8021xIF1.setClientCertificate(clientCertificate);
        }
        if (requestIeee8021xIf1.getClientPrivateKey() != null) {
          String clientKey =
              new String(decoder.decode(requestIeee8021xIf1.getClientPrivateKey()));
          configIEEE8021xIF1.setClientPrivateKey(clientKey);
        }
      }

      deviceConfig.setConfigIEEE8021XIF1(configIEEE8021xIF1);
    }

    El2pConfiguration.DNSConfiguration dnsConfiguration = network.getDnsConfiguration();

    if (dnsConfiguration != null) {
      // DNS servers, host name and domain name are copied one to one, with no decoding or
      // validation. Missing values stay null.
      ConfigDNS configDNS =
          ConfigDNS.builder()
              .dnsServer1(dnsConfiguration.getDnsServerOne())
              .dnsServer2(dnsConfiguration.getDnsServerTwo())
              .hostname(dnsConfiguration.getHostName())
              .domainname(dnsConfiguration.getDomainName())
              .build();

      deviceConfig.setConfigDNS(configDNS);
    }
  }
}
