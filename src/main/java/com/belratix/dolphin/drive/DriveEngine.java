package com.belratix.dolphin.drive;

/** Holds the scene the game draws; there is one. */
public class DriveEngine {
    public static DriveScene currentScene = DriveScene.instance();
}
