/*
 * Holds one untyped value and returns it through the remote-config value interface by casting it
 * to the requested type, logging each call's name to standard output first. The typed getters cast
 * directly, so the stored object must already be a Boolean, Double, Long or String to match the
 * getter; any other type throws ClassCastException, and a null value makes the boolean, double and
 * long getters throw NullPointerException on unboxing.
 */
package com.tornelor.fast.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.io.UnsupportedEncodingException;

public class FastRemoteConfigValue implements FirebaseRemoteConfigValue {

    private Object value;
    public void setObject(Object value) {
        System.out.println("Fast setObject");
        this.value = value;
    }

    @Override
    public boolean asBoolean() {
        System.out.println("Fast asBoolean");
        return (Boolean)value;
    }

    @Override
    public byte[] asByteArray() {
        System.out.println("Fast asByteArray");
        if (value != null) {
            try {
                // The bytes are the UTF-8 encoding of the value's text form, so a stored Long 5
                // gives the single byte for "5".
                byte[] data = value.toString().getBytes("utf-8");
                return data;
            } catch (UnsupportedEncodingException e) {
                System.out.println("Fast asByteArray failed");
                throw new RuntimeException(e);
            }
        }
        else
        {
            System.out.println("Fast asByteArray null");
            return null;
        }
    }

    @Override
    public double asDouble() {
        System.out.println("Fast asDouble");
        return (Double)value;
    }

    @Override
    public long asLong() {
        System.out.println("Fast asLong");
        return (Long)value;
    }

    @Override
    public String asString() {
        System.out.println("Fast asString");
        return (String)value;
    }

    @Override
    public int getSource() {
        System.out.println("Fast getSource");
        // Reports source 1 once a non-null value has been set, otherwise 0.
        return (value != null) ? 1 : 0;
    }
}
