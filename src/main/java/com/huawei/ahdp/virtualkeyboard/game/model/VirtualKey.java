package com.huawei.ahdp.virtualkeyboard.game.model;

/**
 * One key of a game keyboard layout: its label, key code, position, size step (1..10) and mode
 * (1 = immediate, 2 = lock). Equality is identity, so the layout finds the very key it holds.
 */
public class VirtualKey {
    private String name;

    private int value;

    private int x;

    private int y;

    private int size = 1;

    private int mode = 1;

    /**
     * Lock mode: whether the key is currently held down.
     */
    private boolean on;

    public VirtualKey(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public VirtualKey(String name, int value, int x, int y, int size) {
        this(name, value);
        this.x = x;
        this.y = y;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getSize() {
        return size;
    }

    /**
     * Callers keep the size within 1..10.
     */
    public void increaseSize() {
        size++;
    }

    public void decreaseSize() {
        size--;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
