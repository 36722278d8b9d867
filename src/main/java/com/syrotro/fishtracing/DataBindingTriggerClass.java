/*
 * Declares an empty public class that has no fields or methods.
 */
package com.syrotro.fishtracing;

public class DataBindingTriggerClass {
}
