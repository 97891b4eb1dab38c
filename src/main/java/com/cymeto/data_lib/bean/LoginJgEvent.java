/*
 * Field-less class; only its type carries meaning.
 */
package com.cymeto.data_lib.bean;

public class LoginJgEvent {
}
