/*
 * Adds no fields; the password-change reply is read only through success and msg.
 */
package com.alnevex.bleaudio.mainview.entity;

public class UpdatePasswordRs extends BaseRs {
}
