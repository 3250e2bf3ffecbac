package com.dorrinia.slamware.log.customer;

/**
 * Stand-in for the robot vendor's SDK class of this name: only the members this project calls.
 */
public class CustomerLogReceiverInitArg {
}
