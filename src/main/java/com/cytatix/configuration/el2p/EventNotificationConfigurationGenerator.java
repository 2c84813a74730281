/*
 * Turns the request's list of event notifications into three per-channel settings on the device
 * config: syslog, SNMP trap and email. Each channel pass walks the whole list and sends each
 * entry's category name through setValue to one field of a fresh ConfigNotification, using that
 * entry's flag for the channel. The syslog pass runs first and also checks categories, so a bad
 * entry throws before any of the three results is stored. A null list is logged and leaves the
 * device config untouched.
 */
package com.cytatix.configuration.el2p;

import static com.cytatix.configuration.Utils.booleanToBitValue;

import com.cytatix.model.configuration.el2p.El2pConfiguration;
import com.cytatix.model.sunrise.config.ConfigNotification;
import com.cytatix.model.sunrise.config.SunriseConfig;

import java.util.List;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class EventNotificationConfigurationGenerator extends ConfigurationGenerator {
    /**
     * These are the category names as the request must spell them; setValue compares with equals,
     * so matching is exact and case-sensitive.
     */
    public static final String CRITICAL_ALARM = "Critical Alarm";
    public static final String WARNING_ALARM = "Warning Alarm";
    public static final String POWER_STATUS_CHANGED = "Power Status Changed";
    public static final String EQUIPMENT_STATUS_CHANGED = "Equipment Status Changed";
    public static final String OUTLET_POWER_CONTROL_STATUS_CHANGED = "Outlet Power Control Status Changed";
    public static final String EXTERNAL_SENSOR_STATUS_CHANGED = "External Sensor Status Changed";
    public static final String CONFIGURATION_CHANGED = "Configuration Changed";
    public static final String CONFIG_FILE_IMPORTED_EXPORTED = "Configuration File Imported/Exported";
    public static final String FIRMWARE_UPDATE = "Firmware Update";
    public static final String NETWORK_CARD_RESET_START = "Network Card Reset/Start";
    public static final String COMMUNICATION_STATUS = "Communication Status";
    public static final String USER_ACTIVITY = "User Activity";
    public static final String LDAP_RADIUS_ERROR = "LDAP/Radius Error";
    public static final String SMART_RACK_ACCESS = "Smart Rack Access";
    public static final String POWER_SHARING_STATUS = "Power Sharing Status";
    public static final String LOG_ACCESS = "Log Access";

    public EventNotificationConfigurationGenerator(SunriseConfig sunriseConfig, El2pConfiguration configRequest) {
        super(sunriseConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        List<El2pConfiguration.EventNotification> eventNotifications = getConfigRequest().getEventNotifications();
        if (eventNotifications == null) {
            log.info("No configuration provided for event notifications");
            return;
        }

        createConfigurationForNotifications(eventNotifications);
    }

    /**
     * Each argument is computed before its setter runs, so an exception in the syslog pass leaves
     * all three device settings unchanged; because that pass has already checked every category,
     * the trap and email passes see only valid entries. An empty list still stores three fresh
     * ConfigNotification objects, replacing any earlier ones.
     */
    private void createConfigurationForNotifications(List<El2pConfiguration.EventNotification> eventNotifications) {
        getDeviceConfig().setSyslogConfigNotification(generateConfigurationForSyslog(eventNotifications));
        getDeviceConfig().setSnmpConfigNotification(generateConfigurationForTrap(eventNotifications));
        getDeviceConfig().setSmtpConfigNotification(generateConfigurationForEmail(eventNotifications));
    }

    private ConfigNotification generateConfigurationForSyslog(List<El2pConfiguration.EventNotification> notifications) {
        ConfigNotification result = new ConfigNotification();
        // If two entries share a category, the later one overwrites the earlier field; categories
        // missing from the list keep whatever a new ConfigNotification holds.
        for (El2pConfiguration.EventNotification notification : notifications) {
            checkCategory(notification);
            String value = getSyslogValue(notification);
            String category = notification.getCategory();
            setValue(result, value, category);
        }

        return result;
    }

    /**
     * Rejects a null entry or a null category up front; without this check a null entry would fail
     * with a NullPointerException in getSyslogValue, and a null category would be reported as
     * unsupported.
     */
    private void checkCategory(El2pConfiguration.EventNotification event){
        if (Objects.isNull(event) || Objects.isNull(event.getCategory())){
            throw new EventNotificationConvertingException("Category name isn't provided for input event notification.");
        }
    }

    /**
     * No check is made here; this pass relies on the syslog pass having already run checkCategory
     * over the same list.
     */
    private ConfigNotification generateConfigurationForTrap(List<El2pConfiguration.EventNotification> notifications) {
        ConfigNotification result = new ConfigNotification();
        for (El2pConfiguration.EventNotification notification : notifications) {
            String value = getTrapValue(notification);
            String category = notification.getCategory();
            setValue(result, value, category);
        }

        return result;
    }

    private ConfigNotification generateConfigurationForEmail(List<El2pConfiguration.EventNotification> notifications) {
        ConfigNotification result = new ConfigNotification();
        for (El2pConfiguration.EventNotification notification : notifications) {
            String value = getEmailValue(notification);
            String category = notification.getCategory();
            setValue(result, value, category);
        }

        return result;
    }

    /**
     * Maps one category to its field; for example "Firmware Update" sets firmwareEnable to the
     * channel's value. Any name outside the sixteen constants, including one that differs only in
     * case or spacing, throws EventNotificationConvertingException.
     */
    private void setValue(ConfigNotification result, String value, String category) {
        if (CRITICAL_ALARM.equals(category)) {
            result.setCriticalEnable(value);
        } else if (WARNING_ALARM.equals(category)) {
            result.setWarningEnable(value);
        } else if (POWER_STATUS_CHANGED.equals(category)) {
            result.setPowerEnable(value);
        } else if (EQUIPMENT_STATUS_CHANGED.equals(category)) {
            result.setEquipmentEnable(value);
        } else if (OUTLET_POWER_CONTROL_STATUS_CHANGED.equals(category)) {
            result.setOutletControlEnable(value);
        } else if (EXTERNAL_SENSOR_STATUS_CHANGED.equals(category)) {
            result.setSensorEnable(value);
        } else if (CONFIGURATION_CHANGED.equals(category)) {
            result.setConfigEnable(value);
        } else if (CONFIG_FILE_IMPORTED_EXPORTED.equals(category)) {
            result.setConfigFileEnable(value);
        } else if (FIRMWARE_UPDATE.equals(category)) {
            result.setFirmwareEnable(value);
        } else if (NETWORK_CARD_RESET_START.equals(category)) {
            result.setNetworkCardEnable(value);
        } else if (COMMUNICATION_STATUS.equals(category)) {
            result.setCommunicationEnable(value);
        } else if (USER_ACTIVITY.equals(category)) {
            result.setUserActivityEnable(value);
        } else if (LDAP_RADIUS_ERROR.equals(category)) {
            result.setLdapRadiusEnable(value);
        } else if (SMART_RACK_ACCESS.equals(category)) {
            result.setRackAccessEnable(value);
        } else if (POWER_SHARING_STATUS.equals(category)) {
            result.setPowerShareEnable(value);
        } else if (LOG_ACCESS.equals(category)) {
            result.setLogAccessEnable(value);
        } else {
            throw new EventNotificationConvertingException("Category isn't supported: " + category);
        }
    }

    /**
     * All three channel values go through booleanToBitValue, so every ConfigNotification field
     * gets the same encoding of its request flag.
     */
    private String getSyslogValue(El2pConfiguration.EventNotification notification) {
        return booleanToBitValue(notification.getSyslog());
    }

    /**
     * The trap channel takes its value from the entry's getSnmpTrapPort flag.
     */
    private String getTrapValue(El2pConfiguration.EventNotification notification) {
        return booleanToBitValue(notification.getSnmpTrapPort());
    }

    private String getEmailValue(El2pConfiguration.EventNotification notification) {
        return booleanToBitValue(notification.getEmail());
    }
}
