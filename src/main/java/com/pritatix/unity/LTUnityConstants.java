/*
 * Holds the Unity callback GameObject name and the string status codes placed in the JSON sent
 * back to Unity; the private constructor throws, so the class is never instantiated.
 */
package com.pritatix.unity;

public final class LTUnityConstants
{

    private LTUnityConstants()
    {
        throw new AssertionError("Cannot instantiate Constants class");
    }

    //unity 项目中的入口 GameObject 名称
    public static final String CALLBACK_OBJECT = "LTUnitySdk";

    //error code
    public static final String CALLBACK_STATUS_SUCCESS = "1";
    public static final String CALLBACK_STATUS_UNIMPLEMENTED = "-1";
    public static final String CALLBACK_STATUS_JSON_FAILED = "-30";
    public static final String CALLBACK_STATUS_EXCEPTION = "-31";
    public static final String CALLBACK_STATUS_UNAVAILABLE = "30";
}
