package de.evbelor.net.mcast.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

public class DataContainer extends HashMap<String, Object> {
    /**
     * @param key   key of the property
     * @param value of the property
     */
    public void setProperty(String key, Object value) {
        put (key, value);
    }

    /**
     * @param key Key of the property
     * @return Object with specific Type
     */
    public Object getPropertyObject(String key) {
        return get(key);
    }

    /**
     * @param key Key of the property
     * @return String with content
     */
    public String getPropertyString(String key) {
        return (String) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Integer with content
     */
    public int getPropertyInteger(String key) {
        return (Integer) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Short with content
     */
    public short getPropertyShort(String key) {
        return (Short) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Long with content
     */
    public long getPropertyLong(String key) {
        return (Long) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Double with content
     */
    public double getPropertyDouble(String key) {
        return (Double) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Boolean with content
     */
    public boolean getPropertyBoolean(String key) {
        return (Boolean) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Byte with content
     */
    public byte getPropertyByte(String key) {
        return (Byte) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return Character with content
     */
    public char getPropertyChar(String key) {
        return (Character) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return byte[] with content
     */
    public byte[] getPropertyByteArray(String key) {
        return (byte[]) getPropertyObject(key);
    }

    /**
     * @param key Key of the property
     * @return int[] with content
     */
    public int[] getPropertyIntegerArray(String key) {
        return (int[]) getPropertyObject(key);
    }

    public InetAddress getInetAddress(String key) {
        InetAddress result = null;
        try {
            result = InetAddress.getByAddress(getPropertyByteArray(key));
        } catch (UnknownHostException e) {
            // ignore
        }
        return result;
    }

    public String getPropertyIP(String key) {
        byte baSys[] =getPropertyByteArray(key);
        return (baSys[0]&0xFF) + "." + (baSys[1]&0xFF) + "." + (baSys[2]&0xFF) + "." + (baSys[3]&0xFF);
    }
}
