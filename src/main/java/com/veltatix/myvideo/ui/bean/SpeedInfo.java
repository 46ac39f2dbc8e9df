package com.veltatix.myvideo.ui.bean;

/**
 * Speed of a main-track clip: the plain factor and, for curve speed, its name.
 */
public class SpeedInfo {
    private double speed = 1.0;
    private String speedName;

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getSpeedName() {
        return speedName;
    }

    public void setSpeedName(String speedName) {
        this.speedName = speedName;
    }
}
