/*
 * Reuses LaunchFamousBuildingAct's behaviour unchanged under a separate activity class.
 */
package com.ralvitor.maapin.famous;

public class FamousBuildingAct extends LaunchFamousBuildingAct {

}
