package org.repackage.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2-android's SoapFault (repackaged under org.repackage.ksoap2): a SOAP fault
 * answered by the service, with its code and text.
 */
public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
