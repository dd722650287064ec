/*
 * Read-only brand and type names; with no setters or constructor, the fields can only be filled
 * reflectively. Serializable lets an instance go into an Intent or Bundle.
 */
package com.dalrino.benbenuser.bean;

import java.io.Serializable;

/**
 * 汽车类型
 */
public class CarType implements Serializable {

    private String brandName;
    private String typeName;

    public String getBrandName() {
        return brandName;
    }

    public String getTypeName() {
        return typeName;
    }
}
