/*
 * Maps the rack access control section of a UPS request onto the device configuration: the access
 * card table, keypad, rack access timing, beacon and LED. generateConfiguration logs and stops
 * when the section is absent, and otherwise delegates to configureRackAccess. Every card list
 * written here covers a table of 200 slots, with unused slots marked for deletion. A clear-tables
 * request for access cards wipes the table and ends processing before the other settings are
 * applied.
 */
package com.cytatix.configuration.ups;

import com.cytatix.configuration.Utils;
import com.cytatix.model.configuration.ups.UpsConfiguration;
import com.cytatix.model.ups.config.ConfigAccessCard;
import com.cytatix.model.ups.config.ConfigBeacon;
import com.cytatix.model.ups.config.ConfigKeypadSetting;
import com.cytatix.model.sunrise.config.ConfigLED;
import com.cytatix.model.ups.config.ConfigRackAccess;
import com.cytatix.model.ups.config.UpsConfig;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackAccessConfigurationGenerator extends ConfigurationGenerator {
    private static final Logger LOG = LoggerFactory.getLogger(RackAccessConfigurationGenerator.class);

    public RackAccessConfigurationGenerator(UpsConfig upsConfig, UpsConfiguration configRequest) {
        super(upsConfig, configRequest);
    }

    @Override
    public void generateConfiguration() {
        UpsConfiguration.RackAccessControl rackAccessControl = getConfigRequest().getRackAccessControl();

        // if nothing to do
        if (rackAccessControl == null) {
            // An absent section is logged and treated as nothing to do, not as an error.
            LOG.info("No Rack Access info found in config...");
            return;
        }

        configureRackAccess(rackAccessControl);
    }

    private void configureRackAccess(UpsConfiguration.RackAccessControl rackAccessControl) {

        UpsConfig deviceConfig = getDeviceConfig();

        //............................................................
        // Begin -- Access Cards
        //............................................................
        // -- case 1:  clear all table entries
        if( rackAccessControl.getClearTables() != null
                && rackAccessControl.getClearTables().stream().anyMatch(clearTable -> "accessCards".equalsIgnoreCase(clearTable))) {
            // Reached when clearTables contains "accessCards" in any letter case. Every slot from
            // 0 to 199 gets deleteUser "1" and no card data, so the whole table is emptied.
            List<ConfigAccessCard> configCards = new ArrayList<>();
            for (int i = 0; i < 200; i++) {
                ConfigAccessCard configCard = ConfigAccessCard.builder()
                        .index(i)
                        .deleteUser("1")
                        .build();
                configCards.add(configCard);
            }
            deviceConfig.setConfigAccessCards(configCards);
            // Returning here skips the card list, keypad, rack access, beacon and LED settings, so
            // a request that clears the table and also carries those settings applies only the
            // clear.
            return;
        }

        // -- case 2: populate cells with card info
        List<UpsConfiguration.Card> cards = rackAccessControl.getAccessCards();
        if (cards != null) {
            List<ConfigAccessCard> configCards = new ArrayList<>();
            // A card's slot is its position in the list, not any field of the card: the first card
            // goes to index 0.
            for (int i = 0; i < cards.size(); i++) {
                UpsConfiguration.Card card = cards.get(i);
                ConfigAccessCard configCard = ConfigAccessCard.builder()
                        .index(i)
                        .cardId(card.getCardID())
                        .username(card.getUsername())
                        .pin(card.getPin())
                        .tempUser(Utils.booleanToBitValue(card.getTempUser()))
                        .startTime(card.getStartTime())
                        .cardAisle(card.getCardAisle())
                        .expireTime(card.getExpireTime())
                        .build();
                configCards.add(configCard);
            }
            // clear the remaining slots of the 200-entry table
            for (int i = cards.size(); i < 200; i++) {
                // Example: with 3 cards, slots 0 to 2 hold cards and slots 3 to 199 are deleted,
                // giving 200 entries. With more than 200 cards this loop does not run, and every
                // card is kept in a list longer than 200.
                ConfigAccessCard configCard = ConfigAccessCard.builder()
                        .index(i)
                        .deleteUser("1")
                        .build();
                configCards.add(configCard);
            }
            // An empty card list still produces 200 delete entries, which empties the table; only
            // a null list leaves the cards unchanged.
            deviceConfig.setConfigAccessCards(configCards);
        }
        //............................................................
        // End -- Access Cards
        //............................................................

        UpsConfiguration.KeypadSetting ks = rackAccessControl.getKeypadSettings();
        if (ks != null) {
            ConfigKeypadSetting configKeypadSetting = new ConfigKeypadSetting();
            // Pin length is stored as text, and a null pin length stays null.
            configKeypadSetting.setPinLength(ks.getPinLength() == null ? null : String.valueOf(ks.getPinLength()));
            configKeypadSetting.setHidePinCode(Utils.booleanToBitValue(ks.getHidePinCode()));
            deviceConfig.setConfigKeypadSetting(configKeypadSetting);
        }

        UpsConfiguration.RackAccessSettings ras = rackAccessControl.getRackAccessSettings();
        if (ras != null) {
            ConfigRackAccess configRackAccess = getConfigRackAccess(ras);
            deviceConfig.setConfigRackAccess(configRackAccess);
        }

        UpsConfiguration.BeaconSetting beaconSetting = rackAccessControl.getBeaconSetting();
        if (beaconSetting != null) {
            ConfigBeacon configBeacon = new ConfigBeacon();
            configBeacon.setBeaconColor(beaconSetting.getColor());
            configBeacon.setBeaconFunction(beaconSetting.getFunction());
            deviceConfig.setConfigBeacon(configBeacon);
        }

        UpsConfiguration.LEDSetting ledSetting = rackAccessControl.getLedSetting();
        if (ledSetting != null) {
            ConfigLED configLED = new ConfigLED(ledSetting.getColor());
            deviceConfig.setConfigLED(configLED);
        }
    }

    /**
     * Copies the rack access settings, turning the three timing values into text with
     * String.valueOf while keeping nulls as null.
     */
    private static ConfigRackAccess getConfigRackAccess(UpsConfiguration.RackAccessSettings ras) {
        ConfigRackAccess configRackAccess = new ConfigRackAccess();
        configRackAccess.setAisleControl(ras.getAisleControl());
        configRackAccess.setAutoLockTime(ras.getAutoLockTime() == null ? null : String.valueOf(ras.getAutoLockTime()));
        configRackAccess.setDoorOpenTime(ras.getDoorOpenTime() == null ? null : String.valueOf(ras.getDoorOpenTime()));
        configRackAccess.setMaxDoorOpenTime(ras.getMaxDoorOpenTime() == null ? null :
                String.valueOf(ras.getMaxDoorOpenTime()));
        // The request's work mode becomes the device auth mode.
        configRackAccess.setAuthMode(ras.getWorkMode());
        return configRackAccess;
    }
}
