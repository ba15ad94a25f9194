package com.obdavio.tabcomapp;

/**
 * One row of the measurement list: its column id (1 to 45), name, unit and latest value.
 */
public class Components {

    private Long id;
    private String name;
    private String unit;
    private String value;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
