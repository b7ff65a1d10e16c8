/*
 * Typed accessors for enterprise Wi-Fi settings kept in the key-value store inherited from
 * SettingsExtendedOption, each getter and setter bound to one fixed key. Integer and array values
 * go through setInteger and setStringArray, and string values through setStringIfNotBlank.
 * Certificates are kept only as a JSON text list of their subject names. The password can be
 * written here but this class has no getter for it.
 */
package com.norletor.settingsprovider.network;

import com.norletor.settingsprovider.SettingsExtendedOption;

import java.security.cert.X509Certificate;
import java.util.Map;

import org.json.JSONArray;

public class EnterpriseConfigInfo extends SettingsExtendedOption
{
    private static final String TAG = "EnterpriseConfigInfo";

    public EnterpriseConfigInfo(){}

    public EnterpriseConfigInfo(String target) {
        super(target);
    }

    public EnterpriseConfigInfo(String target, Map<String, Object> map){
        super(target, map);
    }

    /**
     * Stores a JSON array of subject DNs under key. A null array and null entries are skipped; if
     * none remain, the key is left untouched. For example, one certificate plus one null gives a
     * one-element array.
     */
    protected void setCertificate(String key, X509Certificate... value){
        if(value == null) return;

        JSONArray list = new JSONArray();
        for(X509Certificate item : value){
            // The Principal object itself is added; it becomes text only when the array is turned
            // into a string below.
            if(item != null) list.put(item.getSubjectDN());
        }

        if(list.length() == 0) return;
        setStringIfNotBlank(key, list.toString());
    }

    public int getEapMethod(){
        // Reads -1 when eapMethod is unset, while phase2Method below falls back to 0.
        return getInteger("eapMethod", -1);
    }

    public int getPhase2Method(){
        return getInteger("phase2Method", 0);
    }

    public CharSequence getCaPath(){
        return getString("caPath");
    }

    public String getDomainSuffixMatch(){
        return getString("domainSuffixMatch");
    }

    public String getClientCertificateAlias(){
        return getString("clientCertAlias");
    }

    public String getIdentity(){
        return getString("identity");
    }

    public String getAnonymousIdentity(){
        return getString("anonymousIdentity");
    }

    public String[] getCaCertificateAliases(){
        // The singular key name holds an array of aliases, written by setCaCertificateAliases
        // under the same key.
        return getStringArray("caCertificateAlias");
    }

    public void setEapMethod(int value){
        setInteger("eapMethod", value);
    }

    public void setPhase2Method(int value){
        setInteger("phase2Method", value);
    }

    public void setCaCertificateAliases(String[] value){
        setStringArray("caCertificateAlias", value);
    }

    public void setClientCertificateAlias(String value){
        setStringIfNotBlank("clientCertAlias", value);
    }

    public void setIdentity(String value){
        setStringIfNotBlank("identity", value);
    }

    public void setAnonymousIdentity(String value){
        setStringIfNotBlank("anonymousIdentity", value);
    }

    public void setPassword(String value){
        // Written under "password", which no getter in this class reads back.
        setStringIfNotBlank("password", value);
    }

    public void setCaPath(String value){
        setStringIfNotBlank("caPath", value);
    }

    public void setDomainSuffixMatch(String value){
        setStringIfNotBlank("domainSuffixMatch", value);
    }

}
