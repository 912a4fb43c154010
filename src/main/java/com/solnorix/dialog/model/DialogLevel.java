/*
 * IMPORTANT and WARN get their own colours, and ALERT uses the ordinary one.
 */
package com.solnorix.dialog.model;

/**
 * How urgent a dialog's content is; it picks the content colour.
 */
public enum DialogLevel {
    ALERT, IMPORTANT, WARN
}
