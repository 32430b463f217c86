/*
 * Adds no fields; the verification reply is read only through success and msg.
 */
package com.alnevex.bleaudio.mainview.entity;

public class MessageVerificationRs extends BaseRs {
}
