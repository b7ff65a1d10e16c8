/*
 * Collects the string keys, content URIs and integer codes shared by the network settings provider
 * and its callers. The nested Uri class builds each URI from one authority, a "Settings" segment
 * and the field identifiers declared further down, so changing a field identifier also changes any
 * URI built from it. The nested WiFi class holds numeric flag, status, disable-reason and security
 * codes, plus two enums for EAP and PSK variants. Certificate key prefixes and the system CA store
 * path sit alongside these.
 */
package com.norletor.settingsprovider.network;

public final class NetworkConstants {

    /**
     * The private constructor keeps this constant holder from being instantiated; all members are
     * static.
     */
    private NetworkConstants() {
    }

    /**
     * Content URI strings, each assembled by concatenation from the authority, the Settings
     * segment and an outer field identifier.
     */
    public static final class Uri {
        /**
         * The authority part of every URI below, so changing it moves all of them at once.
         */
        public static final String PROVIDER_AUTHORITY = "com.norletor.networksettingsprovider.status";
        public static final String BASE_PROVIDER_URI = "content://" + PROVIDER_AUTHORITY;

        private static final String SETTINGS = "Settings";
        private static final String OPTIONS = "options";
        /**
         * This is a relative path, WifiAccessPoints/options, that is appended to the settings base
         * to form URI_ACCESS_POINT_OPTIONS.
         */
        private static final String PATH_AP_OPTIONS = FIELD_ID_WIFI_ACCESS_POINT_LIST + "/" + OPTIONS;
        private static final String URI_SCHEME = "content://";
        private static final String SETTINGS_PROVIDER_URI = BASE_PROVIDER_URI + "/" + SETTINGS;

        public static final String URI_ACCESS_POINT_OPTIONS = BASE_PROVIDER_URI + "/" +
                SETTINGS + "/" +
                PATH_AP_OPTIONS;
        public static final String URI_FORGET_WIFI = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_WIFI_ACTION_FORGET;
        public static final String URI_CONNECT_WIFI = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_WIFI_ACTION_CONNECT;
        public static final String URI_SAVE_WIFI_CONFIG = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_WIFI_ACTION_SAVE;
        public static final String URI_WIFI_SCAN_ENABLED = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_WIFI_SCAN_ENABLED;
        public static final String URI_WIFI_STATE = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_WIFI_STATE;
        public static final String URI_PROXY_AUTOCONFIG_ALLOWED = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_PROXY_AUTOCONFIG_ALLOWED;
        public static final String URI_ETHERNET_PROXY = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_ETHERNET_PROXY;
        /**
         * Options URIs append /options to an existing full URI, giving for example
         * .../Settings/ethernetproxy/options and .../Settings/ethernetmode/options.
         */
        public static final String URI_ETHERNET_PROXY_OPTIONS = URI_ETHERNET_PROXY + "/" + OPTIONS;
        public static final String URI_ETHERNET_MODE = SETTINGS_PROVIDER_URI + "/" + FIELD_ID_ETHERNET_MODE;
        public static final String URI_ETHERNET_MODE_OPTIONS = URI_ETHERNET_MODE + "/" + OPTIONS;

        private Uri() {

        }
    }

    public static final String SYSTEM_CA_STORE_PATH = "/system/etc/security/cacerts";
    /**
     * The three prefixes tell CA certificates, user certificates and user private keys apart by
     * their leading text.
     */
    public static final String KEY_PREFIX_CA_CERTIFICATE = "CACERT_";
    public static final String KEY_PREFIX_USER_CERTIFICATE = "USRCERT_";
    public static final String KEY_PREFIX_USER_PRIVATE_KEY = "USRPKEY_";


    /**
     * Field identifiers; SaveWifiConfig, ForgetWifiConfig, ConnectWifiConfig, WifiScanEnabled,
     * WifiState and WifiAccessPoints also become path segments through Uri, so editing them
     * changes those URIs.
     */
    public static final String FIELD_ID_WIFI_ACTION_CURRENT_STATUS = "CurrentWifiStatus";
    public static final String FIELD_ID_WIFI_ACTION_SAVE = "SaveWifiConfig";
    public static final String FIELD_ID_WIFI_ACTION_FORGET = "ForgetWifiConfig";
    public static final String FIELD_ID_WIFI_ACTION_CONNECT = "ConnectWifiConfig";
    public static final String FIELD_ID_WIFI_ACTION_CONNECT_TO_WIRELESS = "ConnectToWireless";
    public static final String FIELD_ID_WIFI_ENABLED = "WifiEnabled";
    public static final String FIELD_ID_WIFI_ROAMING = "WifiRoaming";
    public static final String FIELD_ID_WIFI_SCAN_ENABLED = "WifiScanEnabled";
    public static final String FIELD_ID_WIFI_STATE = "WifiState";
    public static final String FIELD_ID_WIFI_ADDRESS_LIST = "WifiIPAddresses";
    public static final String FIELD_ID_WIFI_ACCESS_POINT_LIST = "WifiAccessPoints";
    public static final String FIELD_ID_WIFI_CONFIGURED_NETWORKS = "WifiConfiguredNetworks";
    public static final String FIELD_ID_WIFI_ACTION_HOTSPOT = "WifiHotspot";
    public static final String FIELD_ID_WIFI_CERTS_BY_PREFIX_PREFIX = "CertsByPrefix_";
    /**
     * Unlike the camel-case Wi-Fi identifiers above, these status identifiers are all lowercase
     * text.
     */
    public static final String FIELD_ID_ETHERNET_STATUS = "ethernetstatus";
    public static final String FIELD_ID_PANEL_ETHERNET_STATUS = "panelethernetstatus";
    public static final String FIELD_ID_BLUETOOTH_STATUS = "bluetoothstatus";

    /**
     * Option keys; Uri builds no URI from any of them.
     */
    public static final String FIELD_OPTION_CONFIG = "config";
    public static final String FIELD_OPTION_NETWORK_ID = "networkID";
    public static final String FIELD_ID_IS_DNS_BROKEN = "isPrivateDnsBroken";
    public static final String FIELD_OPTION_SSID = "ssid";
    public static final String FIELD_OPTION_IDENTITY = "identity";
    public static final String FIELD_OPTION_ANONYMUS_IDENTITY = "anonymousIdentity";
    public static final String FIELD_OPTION_HIDDEN_SSID = "hiddenSSID";
    public static final String FIELD_OPTION_WEP_KEYS = "wepKeys";
    public static final String FIELD_OPTION_WEP_TX_KEY_INDEX = "wepTxKeyIndex";
    public static final String FIELD_OPTION_PRESHARED_KEY = "preSharedKey";
    public static final String FIELD_OPTION_BSSID = "bssid";
    public static final String FIELD_OPTION_ALLOWED_KEY_MANAGEMENT = "allowedKeyManagement";
    public static final String FIELD_OPTION_ALLOWED_PAIWISE_CIPHERS = "allowedPairwiseCiphers";
    public static final String FIELD_OPTION_ALLOWED_AUTH_ALGORITHMS = "allowedAuthAlgorithms";
    public static final String FIELD_OPTION_ALLOWED_GROUP_CIPHERS = "allowedGroupCiphers";
    public static final String FIELD_OPTION_ALLOWED_GROUP_MGT_CIPHERS = "allowedGroupMgtCiphers";
    public static final String FIELD_OPTION_ENTERPRISE_CONFIG = "enterpriseConfig";
    public static final String FIELD_OPTION_EAP_METHOD = "eapMethod";
    public static final String FIELD_OPTION_PHASE2_METHOD = "phase2Method";
    public static final String FIELD_OPTION_CA_CERT_ALIASES = "caCertificateAlias";
    public static final String FIELD_OPTION_CA_PATH = "caPath";
    public static final String FIELD_OPTION_CA_CERTIFICATES = "caCertificates";
    public static final String FIELD_OPTION_SUBJECT_MATCH = "subjectMatch";
    public static final String FIELD_OPTION_ALT_SUBJECT_MATCH = "altSubjectMatch";
    public static final String FIELD_OPTION_DOMAIN_SUFFIX_MATCH = "domainSuffixMatch";
    public static final String FIELD_OPTION_CLIENT_CERT_ALIAS = "clientCertAlias";
    public static final String FIELD_OPTION_CA_CERTIFICATE = "caCertificate";
    public static final String FIELD_OPTION_PRIORITY = "priority";
    public static final String FIELD_OPTION_STATUS = "status";
    public static final String FIELD_OPTION_LEVEL = "level";
    public static final String FIELD_OPTION_DETAILED_STATE = "detailedState";
    public static final String FIELD_OPTION_IP = "ip_address";
    public static final String FIELD_OPTION_MAC = "mac_address";
    public static final String FIELD_OPTION_RSSI = "RSSI";
    public static final String FIELD_OPTION_DISABLED_REASON = "disableReason";
    public static final String FIELD_OPTION_PLMN = "Plmn";
    public static final String FIELD_OPTION_SECURITY = "security";
    public static final String FIELD_OPTION_CAPABILITIES = "capabilities";
    public static final String FIELD_OPTION_CONFIG_NAME = "configName";
    public static final String FIELD_OPTION_REALM = "realm";
    public static final String FIELD_OPTION_REQUIRE_PMF = "allowedRequirePmf";
    public static final String FIELD_OPTION_ALLOWED_PROTOCOLS = "allowedProtocols";
    /**
     * The stored text is just "password", with no CA marker, despite the constant's name.
     */
    public static final String FIELD_OPTION_CA_PASSWORD = "password";

    public static final String FIELD_ID_BT_ACTION_CONNECT_TO_BT_DEVICE = "ConnectToBtDevice";
    public static final String FIELD_ID_BT_ENABLED = "BluetoothEnabled";

    public static final String FIELD_ID_ETHERNET_ADVANCED = "ethernetadvanced";


    public static final String FIELD_ID_AVOID_BAD_WIFI_CURRENT_SETTINGS = "avoidBadWifi";

    public static final String FIELD_ID_CAPABILITY_VALIDATED = "validatedCapability";
    public static final String FIELD_ID_CAPABILITY_CAPTIVE_PORTAL = "captivePortalCapability";
    public static final String FIELD_ID_CAPABILITY_PARTIAL_CONNECTIVITY = "partialConnectivityCapability";

    /**
     * These two values, along with allowedProxyAutoConfig below, become path segments of
     * URI_ETHERNET_MODE, URI_ETHERNET_PROXY and URI_PROXY_AUTOCONFIG_ALLOWED.
     */
    public static final String FIELD_ID_ETHERNET_MODE = "ethernetmode";
    public static final String FIELD_ID_ETHERNET_PROXY = "ethernetproxy";
    public static final String FIELD_ID_PROXY_AUTOCONFIG_ALLOWED = "allowedProxyAutoConfig";
    public static final String FIELD_ID_WIFI_ACTION_ADVANCED = "AdvancedWifiSettings";

    public static final class WiFi {

        /**
         * The flags are distinct powers of two, so they combine with bitwise OR and are tested
         * with AND: saved and active give 4 | 16 = 20, and 20 & FLAG_EDITABLE is 0.
         */
        public static final int FLAG_CONNECTABLE = 1;  // Connectable with current credentials
        public static final int FLAG_EDITABLE = 2;  // Editable
        public static final int FLAG_SAVED = 4;  // Saved Network
        public static final int FLAG_EPHEMERAL = 8;  // Ephemeral Network
        public static final int FLAG_ACTIVE = 16; // Active connected network

        /**
         * These status codes are sequential values, not bit flags, so a value holds exactly one of
         * them.
         */
        public static final int STATUS_CURRENT = 0;
        public static final int STATUS_DISABLED = 1;
        public static final int STATUS_ENABLED = 2;

        /**
         * Disable reasons: 0 means selection is enabled, and the numbering skips 1 and 7 through
         * 19, so these values are not a dense index range.
         */
        public static final int NETWORK_SELECTION_ENABLE = 0;
        public static final int DISABLED_ASSOCIATION_REJECTION = 2;
        public static final int DISABLED_AUTHENTICATION_FAILURE = 3;
        public static final int DISABLED_DHCP_FAILURE = 4;
        public static final int DISABLED_DNS_FAILURE = 5;
        public static final int DISABLED_NO_RECONNECT = 6;
        public static final int DISABLED_OTHER = 20;

        public static final int SECURITY_NONE = 0;
        public static final int SECURITY_WEP = 1;
        public static final int SECURITY_PSK = 2;
        public static final int SECURITY_EAP = 3;
        public static final int SECURITY_OWE = 4;
        public static final int SECURITY_SAE = 5;
        public static final int SECURITY_EAP_SUITE_B = 6;
        /**
         * One past the highest security code (6); as an exclusive bound it sizes an array of 7
         * entries indexed by the SECURITY_ values.
         */
        public static final int SECURITY_MAX_VAL = 7;


        /**
         * Listed first, UNKNOWN takes ordinal 0 in both enums.
         */
        public enum EapType {
            UNKNOWN,
            WPA,
            WPA2_WPA3
        }

        public enum PskType {
            UNKNOWN,
            WPA,
            WPA2,
            WPA_WPA2
        }

        private WiFi() {
        }
    }
}
