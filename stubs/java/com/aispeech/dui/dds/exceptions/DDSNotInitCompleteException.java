// Stand-in for the AISpeech DUI SDK (not served): thrown by calls made before the engine has initialised.
package com.aispeech.dui.dds.exceptions;

public class DDSNotInitCompleteException extends Exception {
    public DDSNotInitCompleteException() {
        super("DDS not init complete");
    }
}
