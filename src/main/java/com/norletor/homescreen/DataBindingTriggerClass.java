package com.norletor.homescreen;

/**
 * Forces data binding support within this module.
 */
public class DataBindingTriggerClass
{
}
