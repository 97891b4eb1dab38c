/*
 * Wraps one BeanJumpContent under path; getPath returns null when absent.
 */
package com.cymeto.data_lib.bean;

public class BeachJump {
    private BeanJumpContent path;

    public BeanJumpContent getPath() {
        return path;
    }
}
