/*
 * Field-less class; an instance holds no data.
 */
package com.cymeto.data_lib.event;

public class RefreshConversationEvent {
}
