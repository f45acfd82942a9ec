/*
 * Shared constants for the multicast protocol: the magic byte, protocol version, header sizes and
 * payload limits, command codes, device-type and status-flag bit values, and the sub-codes for
 * config and control messages, followed by string keys that name header and body fields. Since
 * this is an interface holding only fields, every member is implicitly public static final, and a
 * class that implements it can use the names without qualifying them. Within each group of numeric
 * codes the values are unique, but different groups reuse the same small numbers, so a number only
 * has meaning together with the field it is read from.
 */
package de.evbelor.net.mcast.utils;

public interface MCastGlobals {

    // constants for NT_MultiCast
    public static final int    BMX_MAX_SYSNAME_LENGTH    = 31;    // AIO-Name
    public static final int    BMX_MAX_BUILDNAME_LENGTH  = 63;

    /**
     * Three states instead of a boolean, so "not known yet" (2) stays separate from a negative
     * result (0).
     */
    public static final int REACHABLE_FALSE =  0;
    public static final int REACHABLE_TRUE  =  1;
    public static final int REACHABLE_UNKNOWN  =  2;

    // Attention, matching with final literals!
    public final static String BMX_MCAST_TYPE[] = { "Undefined",           // 0
            "eibNode",             // 1
            "evbeLor LAN",         // 2
            "evbeLor LAN/ISDN",    // 4
            "Visualisierung",      // 8
            "Java-Visualisierung", // 16
            "Java-Editor",         // 32
            "ALL" };               // 0xffff, -1

    public final static byte   BMX_MCAST_MAGIC                 =  3; // muss immer als erstes Byte im Stream stehen
    public final static byte   BMX_MCAST_VERSION               = (byte) 2;
    /**
     * Adding each header size to its payload limit gives 12 + 110 = 122 bytes for version 1 and 22
     * + 192 = 214 bytes for version 2.
     */
    public final static int    BMX_MCAST_HEADER_VERSION1       = 12;
    public final static int    BMX_MCAST_HEADER_VERSION2       = 22;
    public final static int    BMX_MCAST_MAX_PAYLOAD_VERSION1  = 110;
    public final static int    BMX_MCAST_MAX_PAYLOAD_VERSION2  = 192;

    /**
     * These are consecutive enumeration values from 0 to 8, not bits, so they must not be
     * combined: 1 | 2 gives 3, which is BMX_MCAST_CMD_EIB_TELE and not discover plus beacon.
     */
    public final static short  BMX_MCAST_CMD_UNDEF      = 0;
    public final static short  BMX_MCAST_CMD_DISCOVER   = 1;
    public final static short  BMX_MCAST_CMD_BEACON     = 2;   // Announce, periodicaly if online
    public final static short  BMX_MCAST_CMD_EIB_TELE   = 3;   // Multicastframe mit EIB-Telegramm
    public final static short  BMX_MCAST_CMD_CONFIG     = 4;   // Aktivität in der Konfiguration
    public final static short  BMX_MCAST_CMD_CONTROL    = 5;   // Auftrag zur direkten Steuerung
    public final static short  BMX_MCAST_CMD_MESSAGE    = 6;   // BMX_MCAST_HEADER_VERSION1, Text-Message
    public final static short  BMX_MCAST_CMD_BEACON_URL = 7; // Announce, periodicaly if online and a new url is available
    public final static short  BMX_MCAST_CMD_JSON 	= 8; // any purpose

    /**
     * Every type except UNDEF and ALL is a distinct power of two, so several types can be ORed
     * into one mask and tested with AND; for example VISU | JVISU = 8 | 16 = 24, and 24 & 16 != 0.
     */
    public final static short  BMX_MCAST_TYPE_UNDEF       =    0;
    public final static short  BMX_MCAST_TYPE_EIBNODE     =    1;
    public final static short  BMX_MCAST_TYPE_EP_LAN      =    2;
    public final static short  BMX_MCAST_TYPE_EP_LAN_ISDN =    4;
    public final static short  BMX_MCAST_TYPE_VISU        =    8;
    public final static short  BMX_MCAST_TYPE_JVISU       =   16;
    public final static short  BMX_MCAST_TYPE_JEDITOR     =   32;
    public final static short  BMX_MCAST_TYPE_CONFIG      =   64;
    public final static short  BMX_MCAST_TYPE_MANAGER     =  128;
    public final static short  BMX_MCAST_TYPE_KNXEASY     =  256;
    public final static short  BMX_MCAST_TYPE_UPDATE_TOOL1=  512;  // Tool zum Update aus der Recovery-Umgebung heraus, 7010-Serie
    public final static short  BMX_MCAST_TYPE_DMX_GW1     = 1024;  // evbeLor DMX Gateway, 7100-Serie
    public final static short  BMX_MCAST_TYPE_EPV3     	  = 2048;  // ePV3 - evbeLor Version 3
    /**
     * As a short, -1 has all 16 bits set, so ANDing it with any type bit returns that bit
     * unchanged, for example -1 & 64 = 64.
     */
    public final static short  BMX_MCAST_TYPE_ALL         =   -1;  // alle (empfangseitig!)

    /**
     * Each flag is its own bit, from bit 0 (1) to bit 10 (1024), so a status word holds several
     * flags at once; a value of 9 = 1 | 8 means EIB online with connections present and no other
     * flag set.
     */
    public final static int    BMX_MCAST_FLAG_EIB_ONLINE             =1;
    public final static int    BMX_MCAST_FLAG_BMX_MODE_ACTIVE        =2;
    public final static int    BMX_MCAST_FLAG_IETS_MODE_ACTIVE       =4;
    public final static int    BMX_MCAST_FLAG_BMX_CONNECTIONS_PRESENT=8;
    public final static int    BMX_MCAST_FLAG_DHCPCLIENT_ACTIVE      =16;
    public final static int    BMX_MCAST_FLAG_DHCPSERVER_ACTIVE      =32;
    public final static int    BMX_MCAST_FLAG_ISDN_DO_ACTIVE         =64;
    public final static int    BMX_MCAST_FLAG_ISDN_DI_ACTIVE         =128;
    public final static int    BMX_MCAST_FLAG_RESCUE_SYSTEM          =256; // Rescue-System oder Menu
    public final static int    BMX_MCAST_FLAG_MCAST_CONFIGURATION    =512;
    public final static int    BMX_MCAST_FLAG_ENOCEAN_ACTIVE         =1024;

    public final static int    BMX_MCAST_CONFIGSYS_NONE              = 0;
    public final static int    BMX_MCAST_CONFIGSYS_ETS_PHP           = 1;   // es kann mit ETS noch zusammen php-Seiten abgearbeitet werden

    public final static byte   BMX_MCAST_CONFIG_VERSION              =  (byte)1;

    /**
     * Eight consecutive codes, 0 to 7, that all fit in one byte; like the command codes they are
     * compared as whole values, not as bits.
     */
    public final static byte   BMX_MCAST_CONFIG_TYPE_CHANGED         =  (byte)0;
    public final static byte   BMX_MCAST_CONFIG_TYPE_PRE_BACKUP      =  (byte)1;
    public final static byte   BMX_MCAST_CONFIG_TYPE_POST_BACKUP     =  (byte)2;
    public final static byte   BMX_MCAST_CONFIG_TYPE_PRE_RESTORE     =  (byte)3;
    public final static byte   BMX_MCAST_CONFIG_TYPE_POST_RESTORE    =  (byte)4;
    public final static byte   BMX_MCAST_CONFIG_TYPE_GET             =  (byte)5;
    public final static byte   BMX_MCAST_CONFIG_TYPE_SET             =  (byte)6;
    public final static byte   BMX_MCAST_CONFIG_TYPE_MESSAGE         =  (byte)7;

    /**
     * String.split treats its argument as a regex in which '|' means alternation, so splitting a
     * key list on this delimiter needs "\\|" or Pattern.quote.
     */
    public final static char   BMX_MCAST_CONFIG_CHANGED_DELIMITER    = '|';
    public static final String BMX_MCAST_CONFIG_CHANGED_USERDATA_CONFIG = "configUserData";
    public static final String BMX_MCAST_CONFIG_CHANGED_VISU_DATA      = "visuData";

    public final static byte   BMX_MCAST_CONTROL_VERSION            = (byte) 1;

    /**
     * Control types 0 to 3 choose which of the BODY_CONTROL_* action groups below applies to the
     * action value.
     */
    public static final byte   BMX_MCAST_CONTROL_TYPE_DATAEXCHANGE      = (byte)0;
    public static final byte   BMX_MCAST_CONTROL_TYPE_SYSTEM            = (byte)1;
    public static final byte   BMX_MCAST_CONTROL_TYPE_FACTORYDEFAULTS   = (byte)2;
    public static final byte   BMX_MCAST_CONTROL_TYPE_XX                = (byte)3;

    /**
     * Each action group starts again at 0, so an action value means nothing without its control
     * type: 1 is POSTLOADING under DATAEXCHANGE, COLDSTART under SYSTEM and LAN under
     * FACTORYDEFAULTS.
     */
    public static final short  BODY_CONTROL_DATAEXCHANGE_PRELOADING     = (short) 0;
    public static final short  BODY_CONTROL_DATAEXCHANGE_POSTLOADING    = (short) 1;
    public static final short  BODY_CONTROL_DATAEXCHANGE_PRESAVING      = (short) 2;
    public static final short  BODY_CONTROL_DATAEXCHANGE_POSTSAVING     = (short) 3;

    public static final short  BODY_CONTROL_SYSTEM_LEDTEST              = (short) 0;
    public static final short  BODY_CONTROL_SYSTEM_COLDSTART            = (short) 1;
    public static final short  BODY_CONTROL_SYSTEM_WARMSTART            = (short) 2;
    public static final short  BODY_CONTROL_SYSTEM_BCURESET             = (short) 3;

    public static final short  BODY_CONTROL_FACTORYDEFAULTS_ALL         = (short) 0;
    public static final short  BODY_CONTROL_FACTORYDEFAULTS_LAN         = (short) 1;

    /**
     * Same value as BMX_MCAST_HEADER_VERSION2, the header size that matches BMX_MCAST_VERSION 2.
     */
    public static final int    HEADER_DATA_LENGTH              = 22;
    /**
     * Field-name keys for the header; every key string in this interface is distinct from the
     * others, so any two of them can be used side by side as names in one structure.
     */
    public static final String HEADER_MAGIC                    = "hMagic";
    public static final String HEADER_VERSION                  = "hVersion";
    public static final String HEADER_COMMAND                  = "hCommand";
    public static final String HEADER_MAC                      = "hMac";
    public static final String HEADER_TYPE                     = "hType";
    public static final String HEADER_IP                       = "hIP";
    public static final String HEADER_NETMASK                  = "hNetmask";

    public static final String BODY_BEACON_SERIALNR            = "bSernr";
    public static final String BODY_BEACON_SYSID               = "bSysid";
    public static final String BODY_BEACON_ADDRESS             = "bAddress";
    public static final String BODY_BEACON_NAME                = "bName";
    public static final String BODY_BEACON_VERSION             = "bVersion";
    public static final String BODY_BEACON_BUILD               = "bBuild";
    public static final String BODY_BEACON_TIME                = "bTime";
    public static final String BODY_BEACON_PORT_SSH            = "bPortSsh";
    public static final String BODY_BEACON_PORT_HTTP           = "bPortHttp";
    public static final String BODY_BEACON_PORT_BMX_TCP        = "bPortBmx";
    public static final String BODY_BEACON_PORT_BMX_UDP        = "bPortUdp";
    public static final String BODY_BEACON_FLAGS               = "bFlags";
    public static final String BODY_BEACON_FLASH_USED          = "bFlashUsed";
    public static final String BODY_BEACON_FLASH_FREE          = "bFlashFree";
    public static final String BODY_BEACON_CONF_SYS            = "bConfigureSystem";
    public static final String BODY_BEACON_TTL_ORIG            = "bTtlOrig";

    public static final String BODY_CONFIG_VERSION             = "configVersion";     // BMX_MCAST_CONFIG_VERSION = (byte)1;
    /**
     * The key text here is "configMessage", not "configType", and only the text, not the
     * constant's name, is what ends up as the key.
     */
    public static final String BODY_CONFIG_TYPE                = "configMessage";     // bConfigType   - 1 byte Typ, siehe oben
    public static final String BODY_CONFIG_CHANGED_KEYS        = "configChangedString";    // keys separated by '|', e.g <key1>|<key2>|<key3>

    public static final String BODY_CONTROL_VERSION            = "controlVersion";
    public static final String BODY_CONTROL_TYPE               = "controlType";
    public static final String BODY_CONTROL_ACTION             = "controlAction";

    public static final String BODY_JSON_DATA                  = "jsonData";

}
