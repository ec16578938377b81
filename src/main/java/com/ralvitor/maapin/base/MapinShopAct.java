/*
 * Subclass of MaapinLauncherNew with no members of its own, started by MapinGroundAct for other
 * shop types.
 */
package com.ralvitor.maapin.base;

public class MapinShopAct extends MaapinLauncherNew {
}
