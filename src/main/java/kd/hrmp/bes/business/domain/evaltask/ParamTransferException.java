/*
 * Unchecked exception holding a message and, optionally, a cause, so throwing methods need not
 * declare it.
 */
package kd.hrmp.bes.business.domain.evaltask;

import java.io.Serializable;

public class ParamTransferException extends RuntimeException implements Serializable {
    private static final long serialVersionUID = 3230478396918511006L;

    public ParamTransferException(String message) {
        super(message);
    }

    public ParamTransferException(String message,Throwable throwable) {
        super(message,throwable);
    }
}
