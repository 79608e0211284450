package com.dorvolio.live.client;

/**
 * Roles on an examine board. The lower-case name is the wire value.
 */
public enum ExamineRole {
    Owner, Student, Observer
}
