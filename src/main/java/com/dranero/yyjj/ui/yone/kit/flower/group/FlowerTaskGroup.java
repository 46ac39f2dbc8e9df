/*
 * Declares a public type that holds no fields or methods.
 */
package com.dranero.yyjj.ui.yone.kit.flower.group;

public class FlowerTaskGroup{
}
