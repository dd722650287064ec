/*
 * A mutable pair of strings, id and name, with a getter and setter for each.
 */
package com.dalrino.benbenuser.bean;

/**
 * 车牌简称或字母
 */
public class CarNumber {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
