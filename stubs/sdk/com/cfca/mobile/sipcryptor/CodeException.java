// Stand-in for the CFCA secure-input SDK of the CMBC bank keyboard (not served by any registry).
package com.cfca.mobile.sipcryptor;

public class CodeException extends Exception {
    public CodeException(String message) {
        super(message);
    }
}
