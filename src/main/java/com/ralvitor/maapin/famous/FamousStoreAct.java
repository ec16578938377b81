package com.ralvitor.maapin.famous;

/**
 * <p>
 * Description: 企业商店 根据poi进来
 * </p>
 * 
 */
public class FamousStoreAct extends LaunchFamousStoreAct {
}
