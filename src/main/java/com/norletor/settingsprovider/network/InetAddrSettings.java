/*
 * IP configuration (assignment mode, address, prefix length, gateway and two DNS servers) kept
 * under fixed keys in the SettingsExtendedOption store, all under the id IPCONFIG_FIELD_ID.
 * Addresses are saved as base-16 text of a signed BigInteger built from the raw address bytes, and
 * parsed back the same way on read. Instances come from the DHCP and static factories, which check
 * the prefix length, or from a field map or ContentValues taken as given. Static helpers convert
 * between a prefix length and a dotted netmask.
 */
package com.norletor.settingsprovider.network;

import android.content.ContentValues;

import com.norletor.settingsprovider.SettingsExtendedOption;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * A class representing a subset of IP address configuration.
 */
public final class InetAddrSettings extends SettingsExtendedOption{

    public static final String IPCONFIG_FIELD_ID = "ipconfig_field_id";

    public static final String KEY_IP_ASSIGNMENT = "ip_assignment";
    public static final String KEY_IP_ADDR = "ip_addr";
    public static final String KEY_PREFIX_LEN = "prefix_len";
    public static final String KEY_GATEWAY = "gateway";
    public static final String KEY_DNS1_ADDR = "dns1_addr";
    public static final String KEY_DNS2_ADDR = "dns2_addr";

    private static final int INET_ADDR_RADIX = 16;
    /**
     * Used as the fallback when the prefix length is missing or out of range, so an undefined
     * prefix reads as 24 rather than a sentinel.
     */
    public static final int PREFIX_LEN_UNDEF = 24;

    public enum IpAssignment {
        NONE,
        DHCP,
        STATIC
    };

    public static InetAddrSettings createDHCP(){
        // Address, gateway and DNS stay unset because setInetAddress skips null values.
        return new InetAddrSettings(IpAssignment.DHCP, null, PREFIX_LEN_UNDEF, null, null, null);
    }

    /**
     * Creates an InetAddrSettings object with static IP configuration
     *
     * @param address IP address
     * @param prefixLength prefix length
     * @param gateway address of default gateway (null not set)
     * @param dns1 address of DNS1 server (null is not set)
     * @param dns2 address of DNS2 server (null is not set)
     */
    public static InetAddrSettings createStaticIP(InetAddress address, int prefixLength, InetAddress gateway,
                                                  InetAddress dns1, InetAddress dns2){
        return new InetAddrSettings(IpAssignment.STATIC, address, prefixLength, gateway, dns1, dns2);
    }

    public static InetAddrSettings createFromFields(Map<String, Object> map){
        return new InetAddrSettings(map);
    }

    /**
     * Copies every ContentValues entry, null values included, into a new map with no key checks.
     */
    public static InetAddrSettings createFromContentValues(ContentValues values){

        Map<String, Object> map = new HashMap<String, Object>();

        for(String key : values.keySet()){
            if(values.containsKey(key))
                map.put(key, values.get(key));
        }

        return new InetAddrSettings(map);
    };

    /**
     * Gets ip assignment
     *
     * @return ip assignment
     */
    public IpAssignment getIpAssignment(){
        try{
            String propValue = getString(KEY_IP_ASSIGNMENT);
            // The stored text must match an enum name exactly, such as "STATIC"; missing or
            // unknown text gives NONE.
            return propValue != null ? IpAssignment.valueOf(propValue) : IpAssignment.NONE;
        }
        catch (IllegalArgumentException ex){
            return IpAssignment.NONE;
        }
    }

    public InetAddress getAddress(){
        return getInetAddress(KEY_IP_ADDR);
    }

    /**
     * Gets prefix length
     *
     * @return Returns the prefix length or PREFIX_LEN_UNDEF
     */
    public int getPrefixLen(){
        return getInteger(KEY_PREFIX_LEN, PREFIX_LEN_UNDEF);
    }

    /**
     * Gets netmask or NULL if fails
     *
     * @return netmask
     */
    public InetAddress getNetmask(){
        int prefixLen = getPrefixLen();
        // Shifts all-ones left to clear the host bits: prefix 24 shifts by 8, giving 0xffffff00,
        // which the lines below split into 255.255.255.0.
        int mask = 0xffffffff << (32 - prefixLen);
        byte[] maskBytes = new byte[4];
        maskBytes[0] = (byte)((mask >>> 24) & 0xff);
        maskBytes[1] = (byte)((mask >> 16) & 0xff);
        maskBytes[2] = (byte)((mask >> 8) & 0xff);
        maskBytes[3] = (byte)(mask & 0xff);

        try{
            return InetAddress.getByAddress(maskBytes);
        }
        catch(UnknownHostException unhe){
            return null;
        }
    }

    public static int maskToPrefixLen(InetAddress address)
            throws IllegalArgumentException {
        int expectedMask = -1;
        byte[] addrBytes = address.getAddress();

        if(addrBytes == null || addrBytes.length != 4)
            throw new IllegalArgumentException();

        int addr = 0;
        for(byte bt : addrBytes){
            addr = (addr << 8) | (bt & 255); // apply mask because byte is signed
        }

        for (int shift = 32; shift > 0; shift--)
        {
            if (addr == expectedMask)
                return shift;

            expectedMask = (expectedMask << 1);
        }

        throw new IllegalArgumentException();
    }

    /**
     * Gets gateway address
     *
     * @return gateway address or NULL if not set
     */
    public InetAddress getGateway(){
        return getInetAddress(KEY_GATEWAY);
    }


    /**
     * Gets DNS1
     *
     * @return DNS1 or NULL if not set
     */
    public InetAddress getDNS1(){
        return getInetAddress(KEY_DNS1_ADDR);
    }

    /**
     * Gets DNS2
     *
     * @return DNS2 or NULL if not set
     */
    public InetAddress getDNS2(){
        return getInetAddress(KEY_DNS2_ADDR);
    }


    private InetAddrSettings(IpAssignment ipAssign, InetAddress address, int prefixLen, InetAddress gateway,
                             InetAddress dns1, InetAddress dns2){
        // Every instance shares this id, whichever factory built it.
        super(IPCONFIG_FIELD_ID);
        setString(KEY_IP_ASSIGNMENT, ipAssign.toString());
        setInetAddress(KEY_IP_ADDR, address);

        // An out-of-range length such as 40 is replaced by PREFIX_LEN_UNDEF.
        if(isPrefixLengthValid(prefixLen)){
            setInteger(KEY_PREFIX_LEN, prefixLen);
        }
        else{
            setInteger(KEY_PREFIX_LEN, PREFIX_LEN_UNDEF);
        }

        setInetAddress(KEY_GATEWAY, gateway);
        setInetAddress(KEY_DNS1_ADDR, dns1);
        setInetAddress(KEY_DNS2_ADDR, dns2);
    }

    /**
     * Takes the fields as given, without the prefix-length check the other constructor applies.
     */
    private InetAddrSettings(Map<String, Object> map){
        super(IPCONFIG_FIELD_ID, map);
    }

    private InetAddress getInetAddress(String key){
        String ipstr = getString(key);
        if(ipstr == null) return null;

        try{
            // Parses the signed base-16 text back to two's-complement bytes; text that is not a
            // number, or bytes that are not a valid address length, give null.
            return InetAddress.getByAddress(new BigInteger(ipstr, INET_ADDR_RADIX).toByteArray());
        }
        catch (UnknownHostException uhex){
            return null;
        }
        catch(NumberFormatException nfe){
            return null;
        }
    }

    private void setInetAddress(String key, InetAddress address){
        if(address == null) return;

        String addrStr = new BigInteger(address.getAddress()).toString(INET_ADDR_RADIX);
        setString(key, addrStr);
    }

    public boolean isPrefixLengthValid(int value){
        // Accepts 0 to 32 inclusive, the range for an IPv4 prefix.
        return value >= 0 && value <= 32;
    }

}
