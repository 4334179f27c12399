package com.lanmetia.radio;

/**
 * The edition this build is. GetAppType compares against it, so the free edition keeps its ads
 * and the custom radio limit.
 */
public class Constants {

    public enum Type { free, pro }

    public static final Type type = Type.free;
}
