package com.zentaro.blpapi;

/** The constants of a schema enumeration. */
public class ConstantsList {
}
