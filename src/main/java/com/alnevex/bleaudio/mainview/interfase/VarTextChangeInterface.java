/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package com.alnevex.bleaudio.mainview.interfase;

public interface VarTextChangeInterface {
}
