package com.zentaro.blpapi;

/** A named constant of a schema enumeration. */
public class Constant {
}
